/*
 * Dialog button action that dismisses the dialog, whichever button was pressed.
 */
package chat.fragments

import android.content.DialogInterface

object DismissDialogAction: ((DialogInterface, Int) -> Unit) {
	override fun invoke(dialog: DialogInterface, which: Int) {
		dialog.dismiss()
	}
}
