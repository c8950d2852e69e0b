/*
 * Resolves an invitation code passed in the launching intent and shows the screen that fits the
 * current user. The code is posted to the repository; on success the sender's name, description,
 * date and avatar are filled in, and then the flow branches. An unauthenticated user gets the
 * registration fragment, while for a signed-in user the local contacts are loaded off the main
 * thread and compared with the sender to choose the add-friend or already-friends fragment. Every
 * subscription goes into one CompositeDisposable that is disposed in onDestroy, and every failure
 * is routed through onError.
 */
package activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.button.MaterialButton
import com.google.android.material.circularreveal.CircularRevealFrameLayout
import com.google.android.material.circularreveal.CircularRevealLinearLayout
import com.google.android.material.textview.MaterialTextView
import com.google.gson.JsonObject
import core.MyArea
import entities.Log
import entities.data.common.Contact
import entities.data.common.User
import entities.data.friends.InvitationInfo
import fragments.friends.InvitationAddFriendFragment
import fragments.friends.InvitationAlreadyFriendsFragment
import fragments.friends.InvitationCreateUserFragment
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import java.net.UnknownHostException
import java.util.NoSuchElementException
import net.talrolor.xmap.R
import okhttp3.MediaType
import okhttp3.RequestBody
import utils.DBManager
import utils.Repository
import utils.RxHelper
import utils.Utils

class InvitationActivity : ActivityBase() {

    private lateinit var progress: ContentLoadingProgressBar
    /**
     * Stays empty until onCreate copies the intent extra here; openMayRegisterFragment later
     * forwards it to the registration fragment.
     */
    var codeInvitation: String = ""
    private lateinit var senderInfoContainer: CircularRevealLinearLayout
    /**
     * Holds the repository and contact-loading subscriptions so that onDestroy can dispose them
     * together and no callback reaches the views of a destroyed activity.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acitivity_invitation)
        progress = findViewById(R.id.invitation_load_progress)
        senderInfoContainer = findViewById(R.id.inviting_friend_info)
        // In any build whose package name differs from the one compared here, the logo block is
        // hidden; the safe call covers layouts that have no such view.
        if (MyArea.applicationPackageName != "net.talrolor.xmap") {
            val logoContainer: View? = findViewById(R.id.logo_container)
            logoContainer?.visibility = View.GONE
        }
        // Without the extra the activity finishes at once, but onCreate still goes on to wire the
        // close button.
        intent.getStringExtra(keyInvitationCode)
            ?.let {
                codeInvitation = it
                loadInvitationFromCode(codeInvitation)
            }
            ?: finishNoAnimation()

        findViewById<AppCompatImageButton>(R.id.close_invitation).setOnClickListener {
            finishNoAnimation()
        }

    }

    private fun loadInvitationFromCode(code: String) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("code", code)
        // The server expects a JSON body shaped like {"code": "<code>"}, so the object is
        // serialised to a string and sent with a JSON media type.
        val body: RequestBody = RequestBody.create(
                MediaType.parse("application/json"), jsonObject.toString()
        )
        Repository.MyArea.getInstance()
                .getInvitation(body)
                .compose(RxHelper<InvitationInfo>().singleTransformer())
                .subscribe(this::invitationSuccess, this::onError)
                .let {
                    disposables.add(it)
                }
    }

    private fun invitationSuccess(invitationInfo: InvitationInfo) {
        // The sender header is filled for every outcome, and only then does the branching step
        // choose which fragment goes below it.
        fillSenderInfo(invitationInfo)
        handleInvitationResult(invitationInfo)
    }

    private fun handleInvitationResult(invitation: InvitationInfo) {
        // The progress bar and containers are switched here and again in loadContactsSuccess
        // because each branch finishes at a different time; the signed-in branch only finishes
        // after the contact query returns.
        if (!MyArea.isAuthenticated()) {
            openMayRegisterFragment(invitation.fromuserid)
            progress.visibility = View.GONE
            senderInfoContainer.visibility = View.VISIBLE
            findViewById<CircularRevealFrameLayout>(R.id.invitation_container).visibility = View.VISIBLE
        } else {
            // The contact query touches the database, so it is wrapped in a Single and run through
            // the shared transformer instead of being called directly on the main thread.
            Single.fromCallable(this::loadContacts)
                .compose(RxHelper<List<Contact>>().singleTransformer())
                .subscribe({ contacts -> loadContactsSuccess(invitation, contacts) }, this::onError)
                .let { disposables.add(it) }
        }
    }

    private fun loadContactsSuccess(invitation: InvitationInfo, contacts: List<Contact>) {
        val sender = invitation.sender
        // This sets the id on the sender object itself, and findContact matches on that id, so a
        // missing fromuserid becomes an empty string rather than null.
        sender.id = invitation.fromuserid ?: ""
        val contact = findContact(sender, contacts)
        // No live contact means isContact is false; a contact that is not a favourite means
        // isContact is true; a favourite contact means they are already friends.
        if (contact == null)
            openAddFriendFragment(false, sender)
        else {
            if (!contact.favorite)
                openAddFriendFragment(true, sender)
            else
                openAlreadyFriendsFragment()
        }
        progress.visibility = View.GONE
        senderInfoContainer.visibility = View.VISIBLE
        findViewById<CircularRevealFrameLayout>(R.id.invitation_container).visibility = View.VISIBLE
    }

    private fun findContact(user: User, contacts: List<Contact>): Contact? {
        // Only the first contact whose user id matches is checked: if that entry is marked
        // deleted, the result is null even when a later entry with the same id is not deleted.
        return contacts.firstOrNull { it.user?.id == user.id }
                ?.let {
                    if (it.deleted)
                        return null
                    else
                        return it
                }
                ?: run {
                    return null
                }
    }


    private fun loadContacts(): List<Contact> {
        val appDatabase = DBManager.Root.getInstance(applicationContext)
        return appDatabase.contactDao.load()
    }

    /**
     * Passes the sender id and the invitation code so that the registration fragment can complete
     * the invitation after sign-up.
     */
    private fun openMayRegisterFragment(invitationUserId: String?) {
        val arguments = Bundle()
        arguments.putString(InvitationActivity.keyInvitationUserId, invitationUserId)
        arguments.putString(InvitationActivity.keyInvitationCode, codeInvitation)
        val fragment = InvitationCreateUserFragment()
        fragment.arguments = arguments
        supportFragmentManager.beginTransaction()
            .replace(net.talrolor.calldoctors.R.id.invitation_container, fragment)
            .commit()
    }

    private fun openAddFriendFragment(isContact: Boolean, invitedUser: User?) {
        val fragment = InvitationAddFriendFragment()
        val arguments = Bundle()
        // These argument keys are plain literals, so any change must also be made where
        // InvitationAddFriendFragment reads them.
        arguments.putBoolean("isContact", isContact)
        arguments.putParcelable("invited_user", invitedUser)
        fragment.arguments = arguments
        supportFragmentManager.beginTransaction()
            .replace(net.talrolor.calldoctors.R.id.invitation_container, fragment)
            .commit()
    }

    private fun openAlreadyFriendsFragment() {
        supportFragmentManager.beginTransaction()
            .replace(net.talrolor.calldoctors.R.id.invitation_container, InvitationAlreadyFriendsFragment())
            .commit()
    }

    private fun fillSenderInfo(invitation: InvitationInfo) {
        senderInfoContainer.findViewById<MaterialTextView>(R.id.inviting_user_name).text = invitation.sender.username
        senderInfoContainer.findViewById<MaterialTextView>(R.id.inviting_user_details).text = getUserDescription(invitation.sender)
        // With no added-on date, the date field is cleared explicitly; otherwise it is formatted
        // by the converter using the given pattern.
        invitation.addedon?.let { invitationDate ->
            senderInfoContainer.findViewById<MaterialTextView>(R.id.invitation_date).text =
                    Utils.Date.convertUtcStringToLocalString(invitationDate, "yyyy-MM-dd HH:mm:ss")
        } ?: run {
            senderInfoContainer.findViewById<MaterialTextView>(R.id.invitation_date).text = ""
        }
        loadUserLogo(senderInfoContainer.findViewById(R.id.inviting_user_logo), invitation.sender)
    }

    /**
     * A null or empty description falls back to the email, and then to an empty string; for
     * example, description "" with email null returns "".
     */
    private fun getUserDescription(user: User): String {
        var description: String? = user.description
        if (description.isNullOrEmpty())
            description = user.email
        if (description == null)
            description = ""
        return description
    }

    private fun loadUserLogo(imageView: AppCompatImageView, user: User) {
        // An animated spinner serves as the placeholder while Glide loads the circle-cropped
        // avatar; a failed load shows the default logo instead.
        val circularProgressDrawable = CircularProgressDrawable(this)
        circularProgressDrawable.setStrokeWidth(5f)
        circularProgressDrawable.setCenterRadius(30f)
        circularProgressDrawable.setStartEndTrim(0f, 0.75f)
        circularProgressDrawable.start()
        val options = RequestOptions
            .circleCropTransform()
            .error(R.drawable.default_user_logo_large)
            .placeholder(circularProgressDrawable)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide.with(this)
            .load(user.logoUrl)
            .apply(options)
            .into(imageView)
    }

    private fun onError(error: Throwable) {
        // A NoSuchElementException shows the invalid-code panel, and a missing host only shows a
        // message and keeps the activity open; any other error is logged, shown and closes the
        // screen.
        when (error) {

            is NoSuchElementException -> {
                showInvalidCode()
            }

            is UnknownHostException -> {
                showMessage(R.string.no_network_connection)
            }

            else -> {
                Log.sendErrorLog(error)
                showMessage(error)
                finishNoAnimation()
            }
        }
    }

    private fun showInvalidCode() {
        progress.visibility = View.GONE
        findViewById<CircularRevealLinearLayout>(R.id.wrong_code_container).visibility = View.VISIBLE
        // The panel's own close button finishes the activity in the same way as the top close
        // button.
        findViewById<CircularRevealLinearLayout>(R.id.wrong_code_container)
            .findViewById<MaterialButton>(R.id.close_window).setOnClickListener {
                finishNoAnimation()
            }
    }

    private fun finishNoAnimation() {
        finish()
        // Passing zero for both animations right after finish suppresses the exit transition.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        // This is called before super so that pending callbacks are cut off while the views still
        // exist.
        disposables.dispose()
        super.onDestroy()
    }

    companion object {
        /**
         * Used both as intent-extra names and as fragment-argument keys.
         */
        const val keyInvitationUserId = "invitationUserId"
        const val keyInvitationCode = "invitationCode"
        const val resOpenRegisterFromInvite = "openRegisterFromInvite"
        const val resAddFriendFromInvite = "addFriendFromInvite"
    }
}
