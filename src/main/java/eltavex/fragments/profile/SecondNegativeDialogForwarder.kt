/*
 * Does the same as NegativeDialogForwarder: it hands the click to NegativeDialogAction, which does
 * nothing.
 */
package eltavex.fragments.profile

import android.content.DialogInterface

object SecondNegativeDialogForwarder : (DialogInterface, Int) -> Unit {
    override fun invoke(p1: DialogInterface, p2: Int) {
        NegativeDialogAction(p1, p2)
    }
}
