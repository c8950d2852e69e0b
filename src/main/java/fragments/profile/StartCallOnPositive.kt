/*
 * Positive-button callback that passes the click to StartCallAddFunds, which closes the dialog and
 * opens AddFundsActivity.
 */
package fragments.profile

import android.content.DialogInterface

internal class StartCallOnPositive(
    private val onPositive: StartCallAddFunds
) :Function2<DialogInterface,Int,Unit>{
    override fun invoke(dialog: DialogInterface, which: Int) {
        onPositive(dialog,which)
    }
}
