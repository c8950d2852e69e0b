/*
 * Lets the user accept a friend invitation. The invited user and a contact flag come from the
 * arguments, and the invitation code comes from the hosting InvitationActivity. Pressing the add
 * button posts the code to acceptFriendRequest and, on success, returns the invited user to the
 * activity's caller with RESULT_OK and finishes. Pending requests are held in a
 * CompositeDisposable that is disposed in onDestroy.
 */
package fragments.friends

import activities.InvitationActivity
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.google.gson.JsonObject
import entities.data.common.User
import fragments.BaseFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.NoSuchElementException
import net.talrolor.xmap.R
import okhttp3.RequestBody
import utils.Preference
import utils.Repository
import utils.RxHelper

class InvitationAddFriendFragment : BaseFragment() {

    private lateinit var textViewHasFriend: MaterialTextView
    private val disposables = CompositeDisposable()

    /**
     * Null when the arguments are missing or the parcel is not a User; in that case no user extra
     * is put in the result intent.
     */
    private var userFriendInvitation: User? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root: View = inflater.inflate(R.layout.invitation_add_friend, container, false)
        textViewHasFriend = root.findViewById(R.id.has_friend_message)

        arguments?.apply {
            if (getBoolean(keyIsContact))
                textViewHasFriend.text = "Found user in contacts. Invite as friend"
            userFriendInvitation = getParcelable<Parcelable>(keyInvitedUser) as? User
        }

        val addFriendButton: MaterialButton? = root.findViewById(R.id.add_friend)
        addFriendButton?.setOnClickListener {
            addRequestInvitation()
        }

        return root
    }

    private fun addRequestInvitation() {
        context?.let { ctx ->
            val myUsername = Preference.getUsername(ctx)

            // Trying to add oneself is refused with a message, and no request is sent.
            if (userFriendInvitation?.username == myUsername) {
                showMessage(R.string.you_cannot_add_yourself_in_contact_list)
            } else {

                // Precondition: the host activity must be an InvitationActivity, or this cast
                // throws.
                val invitationActivity: InvitationActivity = activity as InvitationActivity
                val friendInvitationCode: String = invitationActivity.codeInvitation

                val codeJson = JsonObject()
                codeJson.addProperty("code", friendInvitationCode)
                val body = RequestBody.create(okhttp3.MediaType.parse("application/json"), codeJson.toString())

                val disposable: Disposable = Repository.MyArea.instance.acceptFriendRequest(body)
                        .compose(RxHelper().singleTransformer())
                        .subscribe({
                            addFriendFromInvite()
                        }, { error ->
                            if (error is NoSuchElementException)
                                // A NoSuchElementException is handled the same as success, so the
                                // friend is still returned to the caller; any other error is
                                // printed and shown as a toast.
                                addFriendFromInvite()
                            else {
                                println(error)
                                Toast.makeText(activity, "Network Error", Toast.LENGTH_LONG).show()
                            }
                        })
                disposables.add(disposable)
            }
        }
    }

    private fun addFriendFromInvite() {
        activity?.let { act ->
            val intent = Intent()
            // The result intent carries this action and, when the user is known, the invited user
            // under keyInvitedUser; the zero transition values close the screen without animation.
            intent.action = "addFriendFromInvite"
            userFriendInvitation?.apply {
                intent.putExtra(keyInvitedUser, this)
            }
            act.setResult(Activity.RESULT_OK, intent)
            act.finish()
            act.overridePendingTransition(0, 0)
        }
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    companion object {

        const val keyInvitedUser: String = "invited_user"
        const val keyIsContact: String = "isContact"
    }
}
