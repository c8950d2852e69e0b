/*
 * Dialog click listener whose handler takes no action on the click.
 */
package chat.fragments

import android.content.DialogInterface

object ConfirmDeleteContactListener : DialogInterface.OnClickListener {
	override fun onClick(dialog: DialogInterface?, which: Int) {
	}
}
