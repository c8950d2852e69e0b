/*
 * Creates a friend invitation on the server and hands its link to the system share sheet. The
 * dialog shows only a progress view, and the request starts in onShow, once the dialog is
 * displayed. Success dismisses the dialog and opens a chooser with the link as text and a subject
 * naming the current user. Failure dismisses it and shows a snackbar on the host activity. The
 * subscription is disposed in onDestroy.
 */
package fragments.friends

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.DialogFragment
import authentication.signout.SignOutListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textview.MaterialTextView
import entities.data.friends.FriendInvitation
import io.reactivex.disposables.Disposable
import java.net.UnknownHostException
import net.talrolor.xmap.R
import okhttp3.RequestBody
import utils.Preference
import utils.Repository
import utils.RxHelper

class InviteFriendDialog : DialogFragment(), DialogInterface.OnShowListener {

    private var disposable: Disposable? = null

    private lateinit var signOutListener: SignOutListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Precondition: the host context must implement SignOutListener, or this cast throws on
        // attach.
        signOutListener = context as SignOutListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val root = LayoutInflater.from(requireContext()).inflate(R.layout.layout_progress, null)
        val titleView: MaterialTextView = root.findViewById(R.id.progress_title)
        titleView.setText(R.string.invitation_is_being_created)

        return MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.invitation_is_being_created)
                .setView(root)
                .create()
                .apply {
                    setOnShowListener(this@InviteFriendDialog)
                }
    }

    override fun onShow(dialog: DialogInterface?) {
        val body = RequestBody.create(okhttp3.MediaType.parse("application/json"), "{}")

        disposable = Repository.MyArea.instance
                .createInvitation(body)
                .compose(RxHelper().singleTransformer<FriendInvitation>())
                .subscribe(::onSuccess, ::onError)
    }

    private fun onSuccess(friendInvitation: FriendInvitation) {
        // dismissAllowingStateLoss avoids the exception that a plain dismiss throws once the host
        // has saved its state, since the response can arrive late.
        dismissAllowingStateLoss()
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        // The shared text is the invitation code appended to a fixed invite link base.
        val codeInvitation = "https://app.example/invite/" + friendInvitation.code
        val username = Preference.getUsername(requireContext())
        // The subject is a string resource formatted with the stored username.
        val str = getString(R.string.share_invite_friend, username)
        intent.putExtra(Intent.EXTRA_SUBJECT, str)
        intent.putExtra(Intent.EXTRA_TEXT, codeInvitation)
        startActivity(Intent.createChooser(intent, "Share via"))
    }

    private fun onError(error: Throwable) {
        dismissAllowingStateLoss()

        // Nothing is shown when there is no host activity; a host lookup failure shows the
        // no-connection message, any other error its message text.
        activity?.findViewById<View>(android.R.id.content)?.let { root ->
            if (error is UnknownHostException)
                Snackbar.make(root, R.string.no_network_connection, Snackbar.LENGTH_LONG).show()
            else
                Snackbar.make(root, error.message.toString(), Snackbar.LENGTH_LONG).show()

        }
    }

    override fun onDestroy() {
        // Disposing cancels a request that is still in flight, so no callback reaches a destroyed
        // dialog.
        disposable?.dispose()
        super.onDestroy()
    }
}
