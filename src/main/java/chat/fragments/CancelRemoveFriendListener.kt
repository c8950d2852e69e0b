/*
 * Dialog click listener that only dismisses the dialog it is attached to.
 */
package chat.fragments

import android.content.DialogInterface

object CancelRemoveFriendListener : DialogInterface.OnClickListener {
	override fun onClick(dialog: DialogInterface?, which: Int) {
		dialog?.dismiss()
	}
}
