/*
 * Wraps an AddFundsDialogAction and forwards each dialog click to it with the same arguments.
 */
package eltavex.fragments.profile

import android.content.DialogInterface

class OnPositiveForwarder(
    private val onPositive: AddFundsDialogAction
) : (DialogInterface, Int) -> Unit {
    override fun invoke(p1: DialogInterface, p2: Int) {
        onPositive(p1, p2)
    }

}
