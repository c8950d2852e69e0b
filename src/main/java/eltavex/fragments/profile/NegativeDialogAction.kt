/*
 * Dialog click action with an empty body, called by both negative forwarders.
 */
package eltavex.fragments.profile

import android.content.DialogInterface

object NegativeDialogAction : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, i: Int) {}
}
