/*
 * Dialog action that only dismisses the dialog, whichever button was pressed.
 */
package chat.fragments

import android.content.DialogInterface

internal object StartCallDismiss : (DialogInterface, Int) -> Unit {
    override fun invoke(p1: DialogInterface, p2: Int) {
        p1.dismiss()
    }
}
