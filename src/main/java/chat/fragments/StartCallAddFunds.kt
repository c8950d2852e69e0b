/*
 * Positive-button action for a call dialog: it dismisses the dialog first, then opens
 * AddFundsActivity from the fragment; requireContext throws if the fragment is no longer attached.
 */
package chat.fragments

import activities.AddFundsActivity

import android.content.DialogInterface
import android.content.Intent

internal class StartCallAddFunds(
    private val fragment: PrivateChatBaseFragment
) : (DialogInterface, Int) -> Unit {
    override fun invoke(p1: DialogInterface, p2: Int) {
        p1.dismiss()
        val intent = Intent(fragment.requireContext(), AddFundsActivity::class.java)
        fragment.startActivity(intent)
    }
}
