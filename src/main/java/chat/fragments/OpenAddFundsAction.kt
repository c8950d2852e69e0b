/*
 * Dismisses the dialog and then opens AddFundsActivity from the fragment. requireContext throws if
 * the fragment is not attached to a context.
 */
package chat.fragments

import activities.AddFundsActivity

import android.content.DialogInterface
import android.content.Intent

class OpenAddFundsAction(val fragment: PrivateChatBaseFragment) : ((DialogInterface, Int) -> Unit) {
	override fun invoke(dialog: DialogInterface, which: Int) {
		dialog.dismiss()
		fragment.startActivity(Intent(fragment.requireContext(), AddFundsActivity::class.java))
	}
}
