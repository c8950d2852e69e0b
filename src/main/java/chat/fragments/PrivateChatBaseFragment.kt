/*
 * Base screen for a one-to-one chat. It works out who the chat partner is from three sources in
 * turn: the fragment arguments, the local contact table and a network lookup by name. Each answer
 * goes through init, and the toolbar is refreshed from isInContacts and isFriend. Calls, sockets
 * and paid-chat charge sessions are driven by sending intents to MessageService. Replies come back
 * through static callbacks on MessageService, which onDestroy swaps for no-op lambdas. While a
 * charge session is active (sessionId non-null), charge info is polled every 10 s through handler
 * and runnable. The partner's message database holds the "request" and "set" charge messages, and
 * these are inserted or deleted as session events arrive from the poll or from taps in the
 * adapter.
 */
package chat.fragments

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.room.EmptyResultSetException

import authentication.signin.AuthenticationActivity

import chat.ChatAdapter
import chat.TargetInformation
import chat.fragments.forward_message.ForwardFragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.JsonObject

import contracts.database.MessageDao

import core.main.MainActivity

import entities.data.applications.Balance
import entities.data.common.Contact
import entities.data.common.RecentMessage
import entities.data.common.User
import entities.data.message.BusinessInfo
import entities.data.message.ChargeInfo
import entities.data.message.UserInfo
import entities.enums.Layout
import entities.enums.Permissions
import entities.enums.Status

import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

import java.io.Serializable
import java.net.UnknownHostException
import java.text.DecimalFormat
import java.util.Locale
import java.util.NoSuchElementException

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject
import org.phoenixframework.Message

import services.MessageService

import utils.DBManager
import utils.Preference
import utils.Repository
import utils.RxHelper
import utils.Utils

import zenrolor.interfaces.IOnActionHappened

/**
 * Subclasses supply the concrete chat screen. This class fills in the private-chat parts of
 * ChatFragment and receives the contact chosen in ForwardFragment through IOnActionHappened.
 */
abstract class PrivateChatBaseFragment : ChatFragment(), IOnActionHappened {
    override var className = PrivateChatBaseFragment::class.java.simpleName

    companion object {
        /**
         * Bundle key under which beforeSetup expects a parcelable User for the chat partner.
         */
        const val keyUser = "keyUser"
    }

    /**
     * Partner profile, assigned only through init. It stays null until the arguments, the contact
     * row or the network lookup supplies one.
     */
    internal var user: User? = null

    /**
     * Copy of the contact row's favorite flag. It affects only the remove_friend item, and only
     * while isInContacts is non-null.
     */
    internal var isFriend = false

    private var contact: Contact? = null

    /**
     * Three states: true means a contact row exists and is not soft-deleted, false means there is
     * no row or it is deleted, and null means the lookup failed for another reason. Null hides all
     * three contact menu items.
     */
    private var isInContacts: Boolean? = null

    override var isPrivateChat = true

    override val defaultLogo = R.drawable.icon_chat_private

    /**
     * The argument user is applied first so that chatWith can come from it. The contact lookup
     * then sets isInContacts, and its subscription joins disposables so it is cleared together
     * with the others.
     */
    override fun beforeSetup(view: View, arguments: Bundle) {
        val user = arguments.getParcelable<User>(keyUser)
        if (user != null) {
            init(user)
        }
        // After init, chatWith already equals user.username, so the fallback matters only when no
        // argument user was given and chatWith is still unset.
        val username = chatWith ?: this.user?.username
        if (username != null) {
            val context = view.context
            DBManager.Root
                .getInstance(context)
                .contactDao
                .loadAsync(username)
                .compose(RxHelper().singleTransformer())
                .subscribe(Consumer { contactLoadSuccess(it) }, Consumer { contactLoadError(it) })
                .let { disposables.add(it) }
        }
    }

    /**
     * Returns true for every non-null item, including ids not listed here. It returns false only
     * for a null item, or for delete_messages when there is no partner name.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        if (item == null) return false
        when (item.itemId) {
            R.id.delete_messages -> {
                val chatWith = chatWith
                if (chatWith != null) {
                    // The delete runs on a plain thread so the blocking DAO call stays off the
                    // main thread. Nothing on screen is refreshed from here.
                    Thread {
                        DBManager.Message.getInstance(requireContext(), chatWith, true).messageDao.deleteAll()
                    }.start()
                } else return false
            }

            R.id.add_contacts -> {
                hideKeyboard()
                addContact(requireContext())
            }

            R.id.videoCall -> {
                // The mode is stored before call() because startCall may run much later, after the
                // permission prompt or after the sign-in result, and it reads isVideoCall then.
                isVideoCall = true
                call(context = requireContext())
            }

            R.id.audioCall -> {
                isVideoCall = false
                call(context = requireContext())
            }

            R.id.delete_contacts -> {
                hideKeyboard()
                confirmDeleteContact(requireContext())
            }

            R.id.remove_friend -> {
                hideKeyboard()
                confirmRemoveFriend(requireContext())
            }
        }
        return true
    }

    /**
     * A soft-deleted row counts as not in contacts. This path does not refresh the toolbar by
     * itself.
     */
    private fun contactLoadSuccess(contact: Contact) {
        isInContacts = !contact.deleted
    }

    private fun contactLoadError(error: Throwable) {
        // Room's RxJava Single signals EmptyResultSetException when the query returns no row. That
        // case means the partner is simply not a contact; any other error leaves the state
        // unknown.
        if (error is EmptyResultSetException) {
            isInContacts = false
            setupToolbarItems()
        } else isInContacts = null
    }

    /**
     * Without an argument user, the toolbar is drawn with what is known and the local contact row
     * is tried. With one, it is applied directly, which also triggers updateCharge. The network
     * lookup always runs, so the user may be applied a second time when it answers.
     */
    override fun afterSetup(context: Context, savedInstanceState: Bundle?) {
        if (user == null) {
            updateToolbar()
            loadUserFromDatabase(context)
        } else {
            loadUserFromNetworkSuccess(user!!)
        }
        loadUserFromNetwork()

        // Asks MessageService to open its socket for this partner; the partner name travels as the
        // "chatWith" extra.
        val intent = Intent(context, MessageService::class.java)
        intent.action = "startSocket"
        intent.putExtra("chatWith", chatWith)
        context.startService(intent)

        // The charge controls start hidden. onLoadMyUserOk, changeChargeColor or updatePrice show
        // them again later.
        chargePriceLayout?.visibility = View.GONE
        charge?.visibility = View.GONE
        charge?.setOnClickListener {
            onClickCharge(it)
        }
        // Requests charge info once. The answer is delivered to onChargeInfo through the static
        // callback assigned next.
        chargeInfoStart()

        // MessageService keeps a single static callback, so this assignment replaces whatever an
        // earlier screen installed.
        MessageService.chargeInfoCallback = {
            onChargeInfo(it)
        }
    }

    /**
     * True when the signed-in user's own price is above zero. changeChargeColor(true) uses it to
     * decide whether the idle charge button stays visible.
     */
    private var isStartChargeVisible = false

    /**
     * Fetches the signed-in user's own profile, not the partner's, to read its price. The stored
     * username is lowercased before it goes into the {"name": ...} body. Without a context nothing
     * is sent.
     */
    private fun updateCharge() {
        val context = context ?: return
        val username = Preference.getUsername(context)
        val lowercaseUsername = username?.toLowerCase(Locale.ROOT)
        val request = mapOf("name" to lowercaseUsername)
        val json = Gson().toJson(request)
        val body = RequestBody.create(MediaType.parse("application/json"), json)
        Repository.MyArea.getInstance()
            .getUserByNameOverSingle(body)
            .compose(RxHelper().singleTransformer())
            .subscribe(
                Consumer { onLoadMyUserOk(it) },
                Consumer { onLoadMyUserError(it) })
            .let { disposables.add(it) }
    }

    /**
     * Only ever shows the button, never hides it. It is shown when the own price is positive, or
     * when a session is already running even at price 0.
     */
    private fun onLoadMyUserOk(user: User) {
        isStartChargeVisible = user.price > 0.0
        if (isStartChargeVisible) {
            this.charge?.visibility = View.VISIBLE
        } else {
            if (sessionId != null) {
                this.charge?.visibility = View.VISIBLE
            }
        }
    }

    private fun onLoadMyUserError(error: Throwable) {
        error.printStackTrace()
    }

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that creates the
     * fragment. It drives the 10 s charge-info poll.
     */
    private val handler = Handler()

    /**
     * Formats session_charged with the pattern "#,##0.00", so 1234.5 becomes "1,234.50". The sign
     * is "+" when onChargeInfo matched a session started by the signed-in user and "-" for one
     * started by the partner. The session id is taken from the item as a side effect.
     */
    private fun updatePrice(item: JSONObject, plus: Boolean) {
        val value = item.getDouble("session_charged")
        val decimal = DecimalFormat("#,##0.00")
        val valueStr = decimal.format(value)
        val sign = if (plus) "+" else "-"
        sessionId = item.getString("id")

        activity?.runOnUiThread {
            price?.text = getString(R.string.dollar, sign, valueStr)
            chargePriceLayout?.visibility = View.VISIBLE
            changeChargeColor(false)
            // Removing before posting leaves at most one pending poll from this path. Each update
            // therefore pushes the next request back to 10 s from now.
            handler.removeCallbacks(runnable)
            handler.postDelayed(runnable, 10 * 1000L)
        }
    }

    /**
     * After notifying the service, notificationJob may clear the summary notification if no other
     * conversation has unread messages.
     */
    open fun startPrivateChat() {
        Intent(requireContext(), MessageService::class.java).apply {
            action = "startPrivateChat"
            putExtra("username", chatWith)
            requireContext().startService(this)
        }
        notificationJob(requireContext())
    }

    /**
     * Only the action is sent; no partner name goes with it.
     */
    open fun stopPrivateChat() {
        Intent(requireContext(), MessageService::class.java).apply {
            action = "stopPrivateChat"
            requireContext().startService(this)
        }
    }

    /**
     * Opens the chat on top of this one through openFragment, passing the bundle as arguments.
     */
    override fun openGroupChat(data: Bundle) {
        val fragment = BusinessChatFragment()
        fragment.arguments = data
        openFragment(fragment)
    }

    override fun openPrivateChat(data: Bundle) {
        val fragment = PrivateChatFragment()
        fragment.arguments = data
        openFragment(fragment)
    }

    override fun openForwardList(data: Bundle) {
        val fragment = ForwardFragment()
        // The forward screen reports the chosen contact back to this fragment through
        // IOnActionHappened.
        fragment.setOnContactSelectedListener(this)
        fragment.arguments = data
        openFragment(fragment)
    }

    /**
     * add, unlike replace, keeps this fragment underneath, and the back-stack entry lets Back pop
     * the new one off. If fragmentManager is null, nothing happens.
     */
    private fun openFragment(fragment: Fragment) {
        fragmentManager
            ?.beginTransaction()
            ?.add(R.id.container, fragment)
            ?.addToBackStack(null)
            ?.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1010 is the request code used by signIn. A successful sign-in resumes the call flow at
        // the permission step, keeping the isVideoCall value from the original menu tap.
        if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
            callPermission()
        }
    }

    /**
     * Both handler loops are stopped first. Each MessageService static callback is then replaced
     * by a no-op, so later service events no longer reach this fragment's methods.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(runnable)
        enableClickHandler.removeCallbacks(enableClickRunnable)
        MessageService.chargeInfoCallback = onDestroyChargeInfoCallback
        MessageService.paidChatStopCallback = onDestroyPaidChatStopCallback
        MessageService.paidChatStartCallback = onDestroyPaidChatStartCallback
    }

    /**
     * The title is tried in order: the profile username, then displayName, then chatWith, then the
     * "unknown" string resource.
     */
    override val chatTitle: String get() {
        return user?.username ?: (displayName ?: (chatWith ?: (getString(R.string.unknown))))
    }

    override val chatLogoUrl get() = logoUrl

    /**
     * Lowercased with Locale.ROOT so the recipient key does not depend on the device locale; it is
     * null when chatWith is null.
     */
    override fun to() = chatWith?.toLowerCase(Locale.ROOT)

    override fun createRecentMessage(message: entities.data.message.Message): RecentMessage {
        return RecentMessage(message.to, 0, 0, true, getUserDisplayName(), logoUrl, message)
    }

    /**
     * Only missing fields are filled in; values already on the recent message are kept.
     */
    override fun updateRecentMessage(recentMessage: RecentMessage) {
        if (recentMessage.displayName == null) recentMessage.displayName = getUserDisplayName()
        if (recentMessage.logoUrl == null) recentMessage.logoUrl = user?.logoUrl
    }

    /**
     * Falls back to an empty display name when neither user nor chatWith provides one.
     */
    override fun getUploadTargetInfo(): TargetInformation {
        return TargetInformation(to(), true, getUserDisplayName() ?: "", logoUrl, getSendMessageAction())
    }

    override fun getSendMessageAction() = "sentPrivateMessage"

    /**
     * The adapter pushes media taps and charge-button taps into these two subjects. The
     * subscriptions join disposables, so they end when the fragment's disposables are cleared.
     */
    override fun createAdapter(): ChatAdapter {
        val placeInfoClickSubject = PublishSubject.create<Pair<entities.data.message.Message, Boolean>>()
            .apply {
                subscribe({ onMediaMessageClicked(it) }, { onError(it) }).let { disposables.add(it) }
            }
        val chargeInfoClickSubject = PublishSubject.create<Pair<entities.data.message.Message, String>>()
            .apply {
                subscribe({ chargeAction(it) }, { onError(it) }).let { disposables.add(it) }
            }
        return ChatAdapter(
            createContextMenuObservable(),
            placeInfoClickSubject,
            true,
            chargeInfoClickSubject
        )
    }

    /**
     * A private chat never carries business info; user info is present only once the partner
     * profile is known.
     */
    override fun getSpecifiedInfo(): Pair<BusinessInfo?, UserInfo?> {
        return if (user != null) {
            Pair(null, UserInfo(user!!.username, user!!.id))
        } else Pair(null, null)
    }

    override fun getToolbarMenu() = R.menu.menu_chat_private

    /**
     * Needs an activity, the initials view and the logo view; if any is missing, nothing changes.
     * With no logo URL, the first character of the title is shown over a drawable generated from
     * the title, and an empty title shows "X". Otherwise Glide loads a circle-cropped image sized
     * to action_bar_icon_size and caches it on disk.
     */
    override fun updateLogo() {
        activity?.let {
            this.initials?.let { initials ->
                val logo = logo ?: return
                val logoUrl = logoUrl
                if (logoUrl == null || logoUrl.isEmpty()) {
                    initials.visibility = View.VISIBLE
                    val chatTitle = chatTitle
                    val textInitials = if (chatTitle.length > 0) {
                        chatTitle[0].toString()
                    } else "X"
                    initials.text = textInitials
                    val icon = Utils.generateOvalDrawable(chatTitle)
                    logo.setImageDrawable(icon)
                } else {
                    initials.visibility = View.INVISIBLE
                    val imageSize = resources.getDimensionPixelSize(R.dimen.action_bar_icon_size)
                    val options = RequestOptions.circleCropTransform().override(imageSize).diskCacheStrategy(DiskCacheStrategy.ALL)
                    val logoUrl = logoUrl
                    Glide.with(it)
                        .load(logoUrl)
                        .apply(options)
                        .into(logo)
                }
            }
        }
    }

    /**
     * Counts unread messages in conversations other than this partner's. If the count is below 1,
     * onLoadWithUnreadOtherMessagesSuccess cancels the summary notification.
     */
    private fun notificationJob(context: Context) {
        val username = chatWith
        if (username.isNullOrEmpty()) {
            return
        }
        DBManager.Root
            .getInstance(context)
            .recentMessageDao
            .unreadOtherMessagesCount(chatWith)
            .compose(RxHelper().singleTransformer())
            .subscribe(Consumer { onLoadWithUnreadOtherMessagesSuccess(it) },
                Consumer { onLoadWithUnreadOtherMessagesError(it) })
            .let { disposables.add(it) }
    }

    private fun onLoadWithUnreadOtherMessagesError(error: Throwable) {
        error.printStackTrace()
    }

    private fun onLoadWithUnreadOtherMessagesSuccess(count: Int) {
        context?.let {
            if (count < 1) {
                NotificationManagerCompat.from(it).cancel(MessageService.xMapMessagesSummaryId)
            }
        }
    }

    /**
     * Uses the profile username when present, otherwise chatWith, which can also be null.
     */
    private fun getUserDisplayName(): String? {
        if (user != null) {
            if (user!!.username != null) {
                return user!!.username
            }
        }
        return chatWith
    }

    /**
     * An empty name goes to the error handler with a plain Throwable. That is not
     * EmptyResultSetException, so it is only printed and isInContacts is left unchanged.
     */
    private fun loadUserFromDatabase(context: Context) {
        val username = chatWith
        if (username.isNullOrEmpty()) {
            loadUserFromDatabaseError(Throwable())
            return
        }
        DBManager.Root
            .getInstance(context)
            .contactDao
            .loadAsync(username)
            .compose(RxHelper().singleTransformer())
            .subscribe({ loadUserFromDatabaseSuccess(it) }, { loadUserFromDatabaseError(it) })
            .let { disposables.add(it) }
    }

    /**
     * Picks the row whose linked user id matches the loaded profile. If nothing matches, or the
     * user is unknown, the flags stay as they were.
     */
    private fun onNextFindContact(contacts: List<Contact>) {
        if (user == null) {
            return
        }
        val contact = contacts.find { contact ->
            contact.user?.id == user!!.id
        }
        contact?.let { contact1 ->
            this.isInContacts = !contact1.deleted
            this.isFriend = contact1.favorite
            setupToolbarItems()
        }
    }

    private fun onFailFindContact(error: Throwable) {
        error.printStackTrace()
    }

    private fun loadUserFromDatabaseError(error: Throwable) {
        if (error is EmptyResultSetException) {
            isInContacts = false
            setupToolbarItems()
        } else error.printStackTrace()
    }

    /**
     * A row with no linked user only sets chatWith from contactName; a row with a user goes
     * through init. Rows sharing that username are then queried so onNextFindContact can re-read
     * the flags for the row matched by user id.
     */
    private fun loadUserFromDatabaseSuccess(contact: Contact) {
        isInContacts = !contact.deleted
        isFriend = contact.favorite
        setupToolbarItems()
        this.contact = contact
        // The contact is kept in the field because removeFriend can only update a contact that was
        // loaded here.
        if (contact.user == null) {
            chatWith = contact.contactName
        } else {
            init(contact.user!!)
        }
        updateToolbar()
        contact.user?.let { user ->
            val context = context ?: return
            DBManager.Root
                .getInstance(context)
                .contactDao
                .getByUserName(user.username)
                .compose(RxHelper().observableTransformer())
                .subscribe(Consumer { onNextFindContact(it) }, Consumer { onFailFindContact(it) })
                .let { disposables.add(it) }
        }
    }

    /**
     * Sends {"name": chatWith} as JSON. A success goes through init again and then checks the
     * signed-in user's own price.
     */
    private fun loadUserFromNetwork() {
        val request = mapOf("name" to chatWith)
        val json = Gson().toJson(request)
        val body = RequestBody.create(MediaType.parse("application/json"), json)
        Repository.MyArea.getInstance()
            .getUserByNameOverSingle(body)
            .compose(RxHelper().singleTransformer())
            .subscribe(
                Consumer { loadUserFromNetworkSuccess(it) },
                Consumer { loadUserFromNetworkError(it) })
            .let { disposables.add(it) }
    }

    private fun loadUserFromNetworkError(error: Throwable) {
        error.printStackTrace()
    }

    /**
     * updateCharge runs after every successful profile load, so the charge button's visibility is
     * decided once the partner is known.
     */
    private fun loadUserFromNetworkSuccess(user: User) {
        init(user)
        updateToolbar()
        updateCharge()
    }

    /**
     * The only place where user, chatWith and logoUrl are set together, which keeps the title, the
     * recipient key and the logo consistent.
     */
    private fun init(user: User) {
        this.user = user
        chatWith = user.username
        logoUrl = user.logoUrl
    }

    /**
     * Guards come in order: no partner means nothing happens, no signed-in name shows an error,
     * and the partner equal to oneself (ignoring case) shows an error. Otherwise the existing row
     * decides: a found row goes to getContactSuccess, and a missing row goes to getContactError,
     * which inserts one.
     */
    private fun addContact(context: Context) {
        val chatWith = chatWith ?: return
        val username = Preference.getUsername(context)
        if (username.isNullOrEmpty()) {
            showMessageChat(R.string.can_not_add_contact)
            return
        }
        if (chatWith.toLowerCase(Locale.ROOT) == username.toLowerCase(Locale.ROOT)) {
            showMessageChat(R.string.you_cannot_add_yourself_in_contact_list)
            return
        }
        DBManager.Root
            .getInstance(context)
            .contactDao
            .loadAsync(chatWith)
            .compose(RxHelper().singleTransformer())
            .subscribe({ getContactSuccess(it) }, { getContactError(it) })
            .let { disposables.add(it) }
    }

    private fun getContactSuccess(contact: Contact) {
        val context = context ?: return
        if (contact.deleted) {
            // A soft-deleted row is revived instead of inserting a duplicate. A fresh updatedOn
            // value is stored, and the "syncContacts" broadcast tells listeners to resync.
            contact.updatedOn = Utils.updatedValueForContactField()
            contact.deleted = false
            DBManager.Root
                .getInstance(context)
                .contactDao
                .updateAsync(contact)
                .compose(RxHelper().singleTransformer())
                .subscribe({
                    showMessageChat(R.string.contact_successfully_added)
                    context.sendBroadcast(Intent("syncContacts"))
                    isInContacts = true
                    setupToolbarItems()
                }, {
                    showMessageChat(R.string.can_not_add_contact)
                    isInContacts = false
                    setupToolbarItems()
                }).let { disposables.add(it) }
        } else {
            // The row is already active. The snackbar and the state update both need a view, so
            // neither happens once the view is gone.
            view?.let {
                val message = getString(R.string.this_contact_has_already_been_added, contact.contactName)
                Snackbar.make(it, message, Snackbar.LENGTH_LONG).show()
                isInContacts = true
                setupToolbarItems()
            }
        }
    }

    /**
     * Only the empty-result case creates a contact. Its id and contactName are both chatWith, and
     * user may still be null when the profile has not loaded yet.
     */
    private fun getContactError(error: Throwable) {
        val context = context ?: return
        if (error is EmptyResultSetException) {
            val chatWith = chatWith ?: return
            val newContact = Contact(
                id = chatWith,
                contactName = chatWith,
                updatedOn = Utils.updatedValueForContactField(),
                user = user
            )
            DBManager.Root
                .getInstance(context)
                .contactDao
                .insertAsync(newContact)
                .compose(RxHelper().singleTransformer())
                .subscribe({ addContactSuccess(it) }, { addContactError(it) })
                .let { disposables.add(it) }
        } else {
            error.printStackTrace()
            showMessageChat(R.string.can_not_add_contact)
        }
    }

    /**
     * An insert result of 0 or below is treated as failure.
     */
    private fun addContactSuccess(result: Long) {
        val context = context ?: return
        if (result > 0) {
            showMessageChat(R.string.contact_successfully_added)
            context.sendBroadcast(Intent("syncContacts"))
            isInContacts = true
            setupToolbarItems()
        } else {
            showMessageChat(R.string.can_not_add_contact)
        }
    }

    private fun addContactError(error: Throwable) {
        error.printStackTrace()
        showMessageChat(R.string.can_not_add_contact)
    }

    /**
     * Shared no-op for the negative button; the dialog closes itself when a button is pressed.
     */
    private val confirmRemoveFriendCancel = { _: DialogInterface, _: Int -> }

    private fun confirmRemoveFriend(context: Context) {
        val onClickListener = { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
            removeFriendAsync()
        }
        val message = getString(R.string.remove_friend_from_list, user?.username ?: "")
        MaterialAlertDialogBuilder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, onClickListener)
            .setNegativeButton(android.R.string.cancel, confirmRemoveFriendCancel)
            .show()
    }

    /**
     * Sends {"username": ...}, with an empty name if the profile is unknown. The success consumer
     * does nothing. The local contact is changed only on the NoSuchElementException branch of
     * onRemoveFriendError.
     */
    private fun removeFriendAsync() {
        val body = RequestBody.create(MediaType.parse("application/json"), JsonObject().also {
            it.addProperty("username", user?.username ?: "")
        }.toString())
        Repository.MyArea.getInstance()
            .unfriendUser(body)
            .compose(RxHelper().singleTransformer())
            .subscribe(
                Consumer { },
                Consumer { onRemoveFriendError(it) })
            .let { disposables.add(it) }
    }

    /**
     * NoSuchElementException leads to the local removal. UnknownHostException shows the
     * no-connection text, and any other error is passed to showMessageChat as is.
     */
    private fun onRemoveFriendError(error: Throwable) {
        if (error is NoSuchElementException) {
            removeFriend()
        } else if (error is UnknownHostException) {
            showMessageChat(R.string.no_network_connection)
        } else showMessageChat(error)
    }

    /**
     * Works only on the contact kept by loadUserFromDatabaseSuccess; without it, nothing is
     * changed. It clears invited, favorite and deleted and stamps updatedOn. Only on a successful
     * update is isFriend cleared and the menu refreshed.
     */
    private fun removeFriend() {
        val context = context
        if (context == null) return
        if (contact != null) {
            contact?.let { contact ->
                contact.updatedOn = Utils.updatedValueForContactField()
                contact.invited = false
                contact.favorite = false
                contact.deleted = false
                fun onSuccess(result: Int) {
                    isFriend = false
                    setupToolbarItems()
                }
                fun onError(error: Throwable) {
                    error.printStackTrace()
                }
                DBManager.Root
                    .getInstance(context)
                    .contactDao
                    .updateAsync(contact)
                    .compose(RxHelper().singleTransformer())
                    .subscribe(
                        { onSuccess(it) },
                        { onError(it) })
                    .let { disposables.add(it) }
            }
        }
    }

    private val confirmDeleteContactCancel = { _: DialogInterface, _: Int -> }

    /**
     * Deletion happens only after the positive button is pressed; cancel does nothing.
     */
    private fun confirmDeleteContact(context: Context) {
        val onClickListener = { _: DialogInterface, _: Int -> deleteContact(context) }
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.title_delete_contact)
            .setMessage(R.string.confirmation_for_delete)
            .setPositiveButton(android.R.string.ok, onClickListener)
            .setNegativeButton(android.R.string.cancel, confirmDeleteContactCancel)
            .create()
            .show()
    }

    //Show and hide menu items
    internal fun setupToolbarItems() {
        // Returns early while the menu has not been inflated. When isInContacts is true, delete is
        // shown, add is hidden and remove_friend follows isFriend. When it is false, only add is
        // shown, unless isFriend is also true. When it is null, all three are hidden.
        val menu = menu ?: return
        val addContacts = menu.findItem(R.id.add_contacts)
        val deleteContacts = menu.findItem(R.id.delete_contacts)
        val removeFriend = menu.findItem(R.id.remove_friend)
        isInContacts?.let {
            addContacts?.isVisible = !it
            deleteContacts?.isVisible = it
            removeFriend?.isVisible = isFriend
        } ?: let {
            addContacts?.isVisible = false
            deleteContacts?.isVisible = false
            removeFriend?.isVisible = false
        }
    }

    /**
     * This is a soft delete: the row is loaded, marked deleted and written back, so addContact can
     * revive it later.
     */
    private fun deleteContact(context: Context) {
        val username = chatWith ?: return
        DBManager.Root
            .getInstance(context)
            .contactDao
            .loadAsync(username)
            .compose(RxHelper().singleTransformer())
            .subscribe(
                Consumer { contactForMarkAsDeletedSuccess(it) },
                Consumer { contactForMarkAsDeletedError(it) })
            .let { disposables.add(it) }
    }

    private fun contactForMarkAsDeletedSuccess(contact: Contact) {
        val context = context ?: return
        contact.updatedOn = Utils.updatedValueForContactField()
        contact.deleted = true
        DBManager.Root.getInstance(context).contactDao
            .updateAsync(contact)
            .compose(RxHelper().singleTransformer())
            .subscribe({ markAsDeletedSuccess(it) },
                { markAsDeletedError(it) })
            .let { disposables.add(it) }
    }

    private fun contactForMarkAsDeletedError(error: Throwable) {
        if (error is EmptyResultSetException) {
            showMessageChat(R.string.this_contact_was_not_found_on_your_list)
        } else {
            error.printStackTrace()
            showMessageChat(R.string.can_not_delete_contact)
        }
    }

    /**
     * Exactly one updated row counts as success. The broadcast and the menu update are skipped if
     * the context is already gone.
     */
    private fun markAsDeletedSuccess(result: Int) {
        if (result == 1) {
            showMessageChat(R.string.contact_successfully_deleted)
            val context = context ?: return
            context.sendBroadcast(Intent("syncContacts"))
            isInContacts = false
            setupToolbarItems()
        } else {
            showMessageChat(R.string.can_not_delete_contact)
        }
    }

    private fun markAsDeletedError(error: Throwable) {
        error.printStackTrace()
        showMessageChat(R.string.can_not_delete_contact)
    }

    internal var isVideoCall = false

    /**
     * Id of the active paid charge session. Null means none, and then a tap on the charge button
     * starts a new request instead of stopping one.
     */
    internal var sessionId: String? = null

    /**
     * Without an access token, a snackbar offers sign-in, and the flow continues in
     * onActivityResult. Otherwise it goes straight to the camera and microphone permission
     * request.
     */
    private fun call(context: Context) {
        val accessToken = Preference.getAccessToken(context)
        if (accessToken.isNullOrEmpty()) {
            val view = view ?: return
            Snackbar.make(view, R.string.authorization_required, Snackbar.LENGTH_SHORT)
                .setAction(R.string.sign_in) {
                    signIn(it)
                }
                .show()
        } else {
            callPermission()
        }
    }

    private fun signIn(view: View) {
        val intent = Intent(view.context, AuthenticationActivity::class.java)
        startActivityForResult(intent, 1010)
    }

    /**
     * A non-empty showSettingsStr means the user must enable the permissions in settings.
     * Otherwise the call starts only if the permissions were granted.
     */
    private fun callPermission() {
        val permissions = listOf(Permissions.CAMERA, Permissions.RECORD_AUDIO)
        requestPermissions(permissions.toTypedArray()) {
            if (it.showSettingsStr.isNullOrEmpty()) {
                if (it.granted) startCall()
            } else {
                showSettings(it.showSettingsStr ?: "")
            }
        }
    }

    private fun startCall() {
        val context = context ?: return
        // If the profile is not loaded, a minimal User holding only the username is built. With an
        // empty chatWith it stays null, and the call screen gets a null user.
        val user = user ?: if (chatWith.isNullOrEmpty()) null else User(username = chatWith!!)
        val openCall = { _: DialogInterface?, _: Int ->
            Intent(context, CallStubActivity::class.java).apply {
                putExtra("user", user)
                putExtra(CallStubActivity.keyIsVideoCall, isVideoCall)
                startActivity(this)
            }
        }
        // The balance check applies only inside MainActivity. The partner price is multiplied by
        // the factor named commission: a price of 2.0 needs 30.0, so a balance of 20.0 shows the
        // add-funds dialog and the call is not opened. A price of 0 needs 0.
        if (activity is MainActivity) {
            val balance = Preference.getBalance(requireContext())
            val commission = 15.0
            val requiredBalance = (user?.price ?: 0.0) * commission
            if (requiredBalance > balance) {
                // Opens web settings with 0 when no card number is stored and with 2 otherwise.
                val openCreditCard = {
                    if (Preference.getCreditCardNumber(requireContext()).isNullOrEmpty()) {
                        (requireActivity() as MainActivity).openWebSettings(0)
                    } else {
                        (requireActivity() as MainActivity).openWebSettings(2)
                    }
                }
                val cancelCreditCard = { _: DialogInterface, _: Int -> }
                MaterialAlertDialogBuilder(requireContext())
                    .setMessage(getString(R.string.your_current_balance_is_not_enough_to_call, chatWith, requiredBalance.toString()))
                    .setPositiveButton(R.string.add_funds) { _, _ -> openCreditCard() }
                    .setNegativeButton(android.R.string.cancel, cancelCreditCard)
                    .show()
                return
            }
        }
        // A partner with a positive price must be confirmed first. A free call opens at once, with
        // a null dialog passed to the shared lambda.
        if (user != null && user.price > 0.0) {
            MaterialAlertDialogBuilder(requireContext())
                .setMessage(getString(R.string.entering_a_paid_call, user.price.toString()))
                .setPositiveButton(android.R.string.ok) { dialog, which ->
                    openCall(dialog, which)
                }
                .setNegativeButton(android.R.string.cancel) { _: DialogInterface, _: Int -> }
                .show()
        } else openCall(null, 0)
    }

    /**
     * Separate handler for the 500 ms click debounce, so removing its runnable never touches the
     * poll on handler.
     */
    private val enableClickHandler = Handler()

    /**
     * Each run calls chargeInfo, which posts this runnable again. Once started, the poll repeats
     * every 10 s until stop, onDestroy or updatePrice removes it.
     */
    private val runnable = Runnable {
        chargeInfo()
    }

    /**
     * Schedules the next run before sending the request, so a request that throws still leaves the
     * loop going.
     */
    private fun chargeInfo() {
        System.out.println("chargeInfo 1")
        handler.postDelayed(runnable, 10 * 1000L)
        chargeInfoStart()
    }

    /**
     * Any exception thrown by startService is printed and swallowed, so a failed request does not
     * break the poll loop.
     */
    private fun chargeInfoStart() {
        val context = context ?: return
        try {
            System.out.println("chargeInfoStart 1")
            val intent = Intent(context, MessageService::class.java)
            intent.action = "chargeInfo"

            context.startService(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The payload is read as response.sessions. The first session linking this pair, in either
     * direction, decides what happens and ends the scan. Usernames on the app side are lowercased;
     * the values in the JSON are compared as they arrive. Any JSON error ends in the catch.
     */
    private fun onChargeInfo(it: Message?) {
        System.out.println("onChargeInfo 2")
        try {
            val context = context ?: return
            val myUsername = Preference.getUsername(context)?.toLowerCase(Locale.ROOT) ?: ""
            val chargeInfo = it?.payload ?: return
            Log.d("MessageService", "chargeInfo=$chargeInfo")
            val json = JSONObject(chargeInfo)
            val response = json.getJSONObject("response")
            val sessions = response.getJSONArray("sessions")
            response.getString("id")
            val jsonCount = sessions.length()
            (0 until jsonCount).forEach { i ->
                val item = sessions.getJSONObject(i)
                val initiator = item.getString("initiator")
                val receiver = item.getString("receiver")
                val status = item.getInt("status")
                val sessionId = item.getString("id")
                val p = item.getDouble("priceperminute")
                // A session started by the signed-in user updates the price only once its status
                // is non-zero; status 0 changes nothing.
                if (initiator == myUsername && receiver == chatWith?.toLowerCase(Locale.ROOT)) {
                    Log.d("MessageService", "1")
                    if (status != 0) {
                        updatePrice(item, true)
                    }
                    return
                }
                if (initiator == chatWith?.toLowerCase(Locale.ROOT) && receiver == myUsername) {
                    Log.d("MessageService", "2")
                    // A pending status-0 session from the partner becomes a "set" message holding
                    // a "request" ChargeInfo. A non-zero status shows the charged amount with a
                    // minus sign.
                    if (status == 0) {
                        val dao = getDao(initiator)
                        // The insert is skipped while any "set" message exists, so repeated 10 s
                        // polls of the same pending session don't add copies.
                        if (dao.findLastChargeMessage1("set").isEmpty()) {
                            val chargeInfo = ChargeInfo(
                                "request",
                                initiator,
                                p,
                                receiver,
                                sessionId,
                                status
                            )
                            // The message id is the session id, and it is stored as already read
                            // with empty text so only its chargeInfo is shown.
                            val message = entities.data.message.Message(
                                from = initiator,
                                to = receiver,
                                id = sessionId,
                                status = Status.READ,
                                layout = Layout.RECIPIENT,
                                text = "",
                                chargeInfo = chargeInfo,
                                type = "set"
                            )
                            dao.syncInsertReplace(message)
                        }
                        return
                    } else {
                        updatePrice(item, false)
                        return
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Resets the session, the price display and the poll first. The request and set cleanup in the
     * partner's database runs only when chatWith is known.
     */
    private fun stop() {
        sessionId = null
        price?.text = ""
        chargePriceLayout?.visibility = View.GONE
        changeChargeColor(true)
        handler.removeCallbacks(runnable)
        val dao = getDao(chatWith ?: return)
        deleteRequestMessage(dao)
    }

    /**
     * Called by the accept dialog with the current balance. The price must be non-zero, and the
     * required balance is pricePerMinute times 15.0; for example 0.5 needs 7.5. Too little balance
     * shows the add-funds dialog and nothing is sent. Otherwise chargeAccept is sent with the
     * message and session id, the session is stored, polling starts and the request message is
     * deleted from the sender's database.
     */
    private fun onAcceptOk(it: entities.data.message.Message, balance: Balance) {
        val context = context ?: return
        val pricePerMinute = it.chargeInfo?.pricePerMinute
        if (pricePerMinute == null || pricePerMinute == 0.0) {
            showMessage("Unknown price per minute")
            return
        }
        val commission = 15.0
        val requiredBalance = pricePerMinute * commission

        if (balance.balance < requiredBalance) {
            val openCreditCard = {
                if (Preference.getCreditCardNumber(requireContext()).isNullOrEmpty()) {
                    (requireActivity() as MainActivity).openWebSettings(0)
                } else {
                    (requireActivity() as MainActivity).openWebSettings(2)
                }
            }
            val cancelCreditCard = { _: DialogInterface, _: Int -> }

            MaterialAlertDialogBuilder(requireContext())
                .setMessage(getString(R.string.your_current_balance_is_not_enough_to_chat, chatWith, requiredBalance.toString()))
                .setPositiveButton(R.string.add_funds) { _, _ -> openCreditCard() }
                .setNegativeButton(android.R.string.cancel, cancelCreditCard)
                .show()
        } else {
            Intent(context, MessageService::class.java).apply {
                action = "chargeAccept"
                putExtra("message", it)
                putExtra("from", it.from)
                putExtra("to", it.to)
                putExtra("session_id", it.chargeInfo?.sessionId)
                context.startService(this)
            }
            sessionId = it.chargeInfo?.sessionId
            chargePriceLayout?.visibility = View.VISIBLE
            // This both posts the 10 s repeat and sends the first charge-info request at once.
            chargeInfo()
            changeChargeColor(false)
            val dao = getDao(it.from)
            deleteMessage(dao, it)
        }
    }

    private fun onAcceptError(it: Throwable) {
        it.printStackTrace()
        showMessage("No network connection")
    }

    /**
     * Messages without chargeInfo are ignored. The button action string from the adapter is
     * checked first, and each handled case returns. Only when it matches none of them does the
     * message's own chargeInfo.action decide.
     */
    private fun chargeAction(it: Pair<entities.data.message.Message, String>) {
        val first = it.first
        val second = it.second
        val chargeInfo = first.chargeInfo ?: return

        when (second) {
            "chargeAccept" -> {
                // The dialog reports the outcome of the accept attempt, with a balance on success
                // or an error.
                val dialog = ChargeAcceptProgressDialog(first)
                dialog.onAcceptOk { it, balance ->
                    onAcceptOk(it, balance)
                }
                dialog.onAcceptError {
                    onAcceptError(it)
                }
                dialog.show(childFragmentManager, null)
                return
            }
            "chargeReject" -> {
                sessionId = null
                price?.text = ""
                chargePriceLayout?.visibility = View.GONE
                changeChargeColor(true)
                val dao = getDao(first.from)
                deleteMessage(dao, first)
                return
            }
            "chargeCancel" -> {
                sessionId = null
                price?.text = ""
                chargePriceLayout?.visibility = View.GONE
                changeChargeColor(true)
                // Unlike the other cases, the cancelled message is deleted from the database keyed
                // by its recipient, not its sender.
                val dao = getDao(first.to)
                deleteMessage(dao, first)
                return
            }
            "stopped" -> {
                // A stop is applied only when it belongs to the session in progress here; stale
                // ones are ignored.
                if (chargeInfo.sessionId == sessionId) {
                    stop()
                }
                return
            }
        }

        when (chargeInfo.action) {
            "request" -> {
                // A fresh request records the session and turns the button red, but hides the
                // price until updatePrice reports an amount.
                sessionId = chargeInfo.sessionId
                price?.text = ""
                chargePriceLayout?.visibility = View.GONE
                changeChargeColor(false)
            }
            "accept" -> {
                sessionId = chargeInfo.sessionId
                // Starts the 10 s poll for the accepted session and removes both the accept
                // message and any pending request and set messages.
                chargeInfo()
                changeChargeColor(false)
                val dao = getDao(first.from)
                deleteMessage(dao, first)
                deleteRequestMessage(dao)
            }
            "reject" -> {
                sessionId = null
                price?.text = ""
                chargePriceLayout?.visibility = View.GONE
                changeChargeColor(true)
                val dao = getDao(first.from)
                deleteMessage(dao, first)
                // On reject, only request and set messages between the two users are removed, not
                // every charge message in the database.
                deleteRequestMessagesWithChatPartner(dao)
            }
            "cancel" -> {
                sessionId = null
                price?.text = ""
                chargePriceLayout?.visibility = View.GONE
                changeChargeColor(true)
                val dao = getDao(first.from)
                deleteMessage(dao, first)
                deleteRequestMessage(dao)
            }
            "startCharge" -> {
                sessionId = first.chargeInfo?.sessionId
                changeChargeColor(false)
            }
            "stop" -> {
                sessionId = null
                price?.text = ""
                chargePriceLayout?.visibility = View.GONE
                changeChargeColor(true)
                val dao = getDao(first.from)
                deleteMessage(dao, first)
            }
        }
    }

    /**
     * Everything from the first "/" on is cut off and the rest lowercased with Locale.ROOT, so
     * "Alice/phone" opens the database for "alice". A name with no "/" is used whole.
     */
    private fun getDao(username: String) = DBManager.Message.getInstance(requireContext(), username.substringBefore("/").toLowerCase(Locale.ROOT), true).messageDao

    private fun deleteMessage(dao: MessageDao, message: entities.data.message.Message) {
        Log.i("MessageService", "Deleting message ${message.id} ${message.chargeInfo?.action} ${message.chargeInfo?.status}")
        // The delete runs asynchronously; the outcome is only logged, and a failure leaves the
        // message on screen.
        dao.asyncDelete(message)
            .compose(RxHelper().singleTransformer())
            .subscribe(
                {
                    Log.i("MessageService", "Deleted message ${message.id}")
                },
                {
                    Log.e("MessageService", "Could not delete message ${message.id}")
                })
            .let { disposables.add(it) }
    }

    private val enableClickRunnable = Runnable {
        enableClick()
    }

    /**
     * Clears every "request" and "set" charge message in the given database on a plain thread.
     * Errors are printed only.
     */
    private fun deleteRequestMessage(dao: MessageDao) {
        Thread {
            try {
                dao.deleteChargeMessages("request")
                dao.deleteChargeMessages("set")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * Narrower than deleteRequestMessage: the deletes are filtered by sender and receiver names
     * built from chatWith and the signed-in username.
     */
    private fun deleteRequestMessagesWithChatPartner(dao: MessageDao) {
        Thread {
            try {
                dao.deleteChargeMessages("request", receiver = chatWith, receiver2 = Preference.getUsername(requireContext()))
                dao.deleteChargeMessages("set", sender = Preference.getUsername(requireContext()), sender2 = chatWith)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * stopped=true means green, and the button stays visible only when the own price is positive.
     * stopped=false means red and always visible. requireContext throws if this runs while the
     * fragment is not attached.
     */
    internal fun changeChargeColor(stopped: Boolean) {
        val resourceColorId = if (stopped) {
            if (isStartChargeVisible) {
                System.out.println("qwerty 1")
                this.charge?.visibility = View.VISIBLE
            } else {
                System.out.println("qwerty 2")
                this.charge?.visibility = View.GONE
            }
            R.color.green1
        } else {
            System.out.println("qwerty 3")
            this.charge?.visibility = View.VISIBLE
            R.color.holo_red_light
        }
        val color = ContextCompat.getColor(requireContext(), resourceColorId)
        this.charge?.backgroundTintList = ColorStateList.valueOf(color)
    }

    /**
     * Run by enableClickRunnable 500 ms after a tap, restoring the listener that onClickCharge
     * removed.
     */
    private fun enableClick() {
        charge?.setOnClickListener {
            onClickCharge(it)
        }
    }

    /**
     * Debounce. The listener is removed at once and restored by enableClickRunnable after 500 ms,
     * so a double tap sends only one request. With no session it requests a charge. Otherwise it
     * sends chargeStop only after the last "set" message is found; a failed lookup is only logged
     * and nothing is sent.
     */
    private fun onClickCharge(view: View) {
        view.setOnClickListener(null)
        enableClickHandler.removeCallbacks(enableClickRunnable)
        enableClickHandler.postDelayed(enableClickRunnable, 500)
        if (sessionId == null) {
            startCharge(view)
        } else {
            val context = view.context
            val chatWith = chatWith ?: return
            val dao = DBManager.Message.getInstance(context, chatWith, false).messageDao
            dao.findLastChargeMessage("set")
                .compose(RxHelper().singleTransformer())
                .subscribe({
                    // The callback is installed before the intent is sent, so the service's reply
                    // reaches paidChatStopCallback.
                    MessageService.paidChatStopCallback = { response, error ->
                        paidChatStopCallback(response, error)
                    }
                    Intent(view.context, MessageService::class.java).apply {
                        action = "chargeStop"
                        putExtra("session_id", sessionId)
                        view.context.startService(this)
                    }
                }, {
                    it.printStackTrace()
                })
                .let { disposables.add(it) }
        }
    }

    /**
     * Runs on the UI thread because the service may call it from another thread. Success clears
     * the session and returns the button to green. IllegalStateException is shown as a missing
     * connection, and any other error as a generic failure.
     */
    internal fun paidChatStopCallback(response: Message?, error: Throwable?) {
        activity?.runOnUiThread {
            if (error == null) {
                sessionId = null
                price?.text = ""
                chargePriceLayout?.visibility = View.GONE
                changeChargeColor(true)
            } else {
                if (error is IllegalStateException) {
                    view?.let {
                        Snackbar.make(it, R.string.no_network_connection, Snackbar.LENGTH_LONG)
                            .show()
                    }
                } else {
                    view?.let {
                        Snackbar.make(it, R.string.an_error_occurred_while_processing_the_request, Snackbar.LENGTH_LONG)
                            .show()
                    }
                }
            }
        }
    }

    /**
     * The callback is set before chargeRequest is sent. The partner price is cast to Serializable?
     * so the boxed Double, or null when the profile is unknown, matches putExtra(String,
     * Serializable).
     */
    private fun startCharge(it: View) {
        val context = it.context
        MessageService.paidChatStartCallback = { response, error ->
            startChargeCallback(response, error)
        }
        Intent(context, MessageService::class.java).apply {
            action = "chargeRequest"
            putExtra("username", chatWith)
            putExtra("pricePerMinute", user?.price as Serializable?)
            context.startService(this)
        }
    }

    /**
     * Only errors are handled here, with the same split as the stop callback; a successful
     * response changes nothing in this method.
     */
    private fun startChargeCallback(response: Message?, error: Throwable?) {
        activity?.runOnUiThread {
            if (error != null) {
                if (error is IllegalStateException) {
                    view?.let {
                        Snackbar.make(it, R.string.no_network_connection, Snackbar.LENGTH_SHORT)
                            .show()
                    }
                } else {
                    view?.let {
                        Snackbar.make(it, R.string.an_error_occurred_while_processing_the_request, Snackbar.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        }
    }

    /**
     * No-op lambdas kept as fields; onDestroy installs them on MessageService in place of this
     * fragment's handlers.
     */
    private val onDestroyChargeInfoCallback = { _: Message? ->
    }

    private val onDestroyPaidChatStopCallback = { _: Message?, _: Throwable? ->
    }

    private val onDestroyPaidChatStartCallback = { _: Message?, _: Throwable? ->
    }

    /**
     * Empty override: Back triggers no extra action in this fragment.
     */
    override fun onBackPressed() {
    }
}
