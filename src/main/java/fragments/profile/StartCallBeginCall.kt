/*
 * Forwards dialog clicks to a StartCallPositive, which dismisses the dialog and requests call
 * permissions.
 */
package fragments.profile

import android.content.DialogInterface

internal class StartCallBeginCall(
    private val beginCall: StartCallPositive
) :Function2<DialogInterface?,Int,Unit>{
    override fun invoke(dialog: DialogInterface?, which: Int) {
        beginCall(dialog,which)
    }
}
