/*
 * Hands each dialog click to NegativeDialogAction, so the click has no further effect.
 */
package eltavex.fragments.profile

import android.content.DialogInterface

object NegativeDialogForwarder : (DialogInterface, Int) -> Unit {
    override fun invoke(p1: DialogInterface, p2: Int) {
        NegativeDialogAction(p1, p2)
    }
}
