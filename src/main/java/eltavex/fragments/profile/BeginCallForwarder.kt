/*
 * Passes each dialog click, with its nullable dialog, unchanged to the wrapped BeginCallAction.
 */
package eltavex.fragments.profile

import android.content.DialogInterface

class BeginCallForwarder(
    private val beginCall: BeginCallAction
) : (DialogInterface?, Int) -> Unit {
    override fun invoke(di: DialogInterface?, i: Int) {
        beginCall(di, i)
    }
}
