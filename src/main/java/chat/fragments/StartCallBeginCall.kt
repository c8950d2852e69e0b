/*
 * Dialog action that begins an outgoing call: it dismisses the dialog when one is given, then
 * starts OutgoingCallActivity with the fragment's isVideoCall flag under keyIsVideoCall and the
 * user under keyUser; the Parcelable cast throws if the User is not one.
 */
package chat.fragments

import activities.call.OutgoingCallActivity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Parcelable

import entities.data.common.User

internal class StartCallBeginCall(
    private val fragment: PrivateChatBaseFragment,
    private val context: Context,
    private val user: User
) : (DialogInterface?, Int) -> Unit {
    override fun invoke(p1: DialogInterface?, p2: Int) {
        p1?.dismiss()

        val intent = Intent(context, OutgoingCallActivity::class.java)
        intent.putExtra("keyIsVideoCall", fragment.isVideoCall)
        intent.putExtra("keyUser", user as Parcelable)
        fragment.startActivity(intent)
    }
}
