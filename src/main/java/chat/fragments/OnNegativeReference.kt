/*
 * Negative-button action that delegates to DismissDialogAction to dismiss the dialog.
 */
package chat.fragments

import android.content.DialogInterface

object OnNegativeReference: ((DialogInterface, Int) -> Unit) {
	override fun invoke(dialog: DialogInterface, which: Int) {
		DismissDialogAction(dialog, which)
	}
}
