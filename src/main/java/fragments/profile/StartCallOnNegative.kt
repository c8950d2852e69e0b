/*
 * Negative-button callback that delegates to StartCallDismiss, so the dialog is only closed.
 */
package fragments.profile

import android.content.DialogInterface

internal object StartCallOnNegative: Function2<DialogInterface,Int,Unit>{
    override fun invoke(dialog: DialogInterface, which: Int) {
        StartCallDismiss(dialog, which)
    }
}
