/*
 * Closes the dialog that was clicked, then opens AddFundsActivity from the fragment's context.
 * OnPositiveForwarder wraps it as a positive-button action.
 */
package eltavex.fragments.profile

import activities.AddFundsActivity

import android.content.DialogInterface
import android.content.Intent

class AddFundsDialogAction(
    private val fragment: MeOnMapProfileUserFragment
) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, i: Int) {
        dialog.dismiss()
        fragment.startActivity(Intent(fragment.requireContext(), AddFundsActivity::class.java))
    }
}
