/*
 * Second negative-button action, which also delegates to StartCallDismiss to close the dialog.
 */
package chat.fragments

import android.content.DialogInterface

internal object StartCallOnNegativeAlternate : (DialogInterface, Int) -> Unit {
    override fun invoke(p1: DialogInterface, p2: Int) {
        StartCallDismiss.invoke(p1, p2)
    }
}
