/*
 * Dialog callback that dismisses the dialog and then starts AddFundsActivity from the owning
 * profile fragment. requireContext throws if the fragment is detached.
 */
package fragments.profile

import activities.AddFundsActivity

import android.content.DialogInterface
import android.content.Intent

internal class StartCallAddFunds(
    private val base: ProfileContactBase
): Function2<DialogInterface,Int,Unit>{
    override fun invoke(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        base.startActivity(Intent(base.requireContext(),
            AddFundsActivity::class.java))
    }
}
