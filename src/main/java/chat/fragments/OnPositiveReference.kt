/*
 * Positive-button action that forwards the dialog and the pressed button to the wrapped
 * OpenAddFundsAction.
 */
package chat.fragments

import android.content.DialogInterface

class OnPositiveReference(val onPositive: OpenAddFundsAction): ((DialogInterface, Int) -> Unit) {
	override fun invoke(dialog: DialogInterface, which: Int) {
		onPositive(dialog, which)
	}
}
