/*
 * Asks whether to back up before signing out and passes the answer to the host's SignOutListener.
 * Positive calls signOutWithBackup and negative calls signOutWithoutBackup. Cancelling the dialog
 * also signs out without a backup, so every way of closing it leads to a sign-out.
 */
package authentication.signout

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import net.talrolor.xmap.R

class CreateBackupConfirmDialog : DialogFragment(), DialogInterface.OnClickListener {
    private lateinit var listener: SignOutListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement SignOutListener, or this cast throws when the fragment
        // attaches.
        listener = context as SignOutListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.backup)
                .setMessage(R.string.are_you_sure_you_want_to_sign_out2)
                .setPositiveButton(R.string.yes, this)
                .setNegativeButton(R.string.no, this)
                .create()
    }

    override fun onClick(dialog: DialogInterface?, action: Int) {
        when (action) {
            DialogInterface.BUTTON_POSITIVE -> listener.signOutWithBackup()
            DialogInterface.BUTTON_NEGATIVE -> listener.signOutWithoutBackup()
        }
    }

    /**
     * Dismissing by back press or an outside touch counts as declining the backup, not as aborting
     * the sign-out.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener.signOutWithoutBackup()
    }
}
