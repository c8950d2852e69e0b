/*
 * Alternate negative callback that, like StartCallOnNegative, only delegates to StartCallDismiss.
 */
package fragments.profile

import android.content.DialogInterface

internal object StartCallOnNegativeAlt: Function2<DialogInterface,Int,Unit>{
    override fun invoke(dialog: DialogInterface, which: Int) {
        StartCallDismiss(dialog, which)
    }
}
