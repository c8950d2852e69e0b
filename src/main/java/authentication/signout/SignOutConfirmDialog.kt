/*
 * Confirms that the user wants to sign out. Only the OK button calls onSignOutConfirmed. Cancel
 * and dismissal leave the listener uncalled, so sign-out goes ahead only after an explicit
 * confirmation.
 */
package authentication.signout

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import net.talrolor.xmap.R

class SignOutConfirmDialog : DialogFragment(), DialogInterface.OnClickListener {
    private lateinit var listener: SignOutListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement SignOutListener, or this cast throws at attach.
        listener = context as SignOutListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.navigation_sign_out)
                .setMessage(R.string.are_you_sure_you_want_to_sign_out)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create()
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            listener.onSignOutConfirmed()
        }
    }
}
