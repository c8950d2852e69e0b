/*
 * Shows a user profile screen: it works out who to show from the fragment arguments, looking first
 * in the local contact database and otherwise asking the server by name, and then offers actions
 * to add or delete the contact, invite or unfriend, call, chat, share and open the MeOnMap screen.
 * A single profileState decides which action buttons are visible, and its setter applies the
 * layout for each state. The progress indicator saves that state in lastState and restores it when
 * the work ends. Async work goes through RxJava disposables gathered in one CompositeDisposable
 * and through Retrofit calls kept in contactCalls, and onDestroy releases both. Subclasses decide
 * what happens after a deletion and how a chat is opened.
 */
package fragments.profile

import activities.call.OutgoingCallActivity
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.room.EmptyResultSetException
import authentication.signin.AuthenticationActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonObject
import constants.Constants
import contracts.repositories.ContactRepository
import entities.Log
import entities.data.common.Contact
import entities.data.common.User
import entities.data.friends.FriendInvitation
import fragments.PermissionFragment
import fragments.bottom.contracts.BottomSheetController
import fragments.friends.FriendRequestsFragmentBottom
import io.reactivex.disposables.CompositeDisposable
import java.net.UnknownHostException
import java.util.NoSuchElementException
import eltavex.fragments.profile.MeOnMapProfileUserFragment
import eltavex.models.MeOnMapM
import eltavex.repository.MeOnMapRepository
import net.talrolor.xmap.R
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import utils.DBManager
import utils.MessageUtils
import utils.Preference
import utils.Repository
import utils.RxHelper
import utils.Utils

/**
 * Subclasses must implement onContactDeleted, which runs 300 ms after a successful delete, and
 * startChatFragment, which receives the bundle built in runChat. The class registers itself as the
 * click listener for every action button in onCreateView.
 */
abstract class ProfileContactBase : PermissionFragment(), View.OnClickListener {

    /**
     * Argument keys read in onCreateView; callers put the User parcelable, the contact id, the
     * user name and the exists flag under these keys.
     */
    companion object {
        const val keyUser = "user"
        const val keyContactId = "contactId"
        const val keyUserName = "keyUserName"
        const val keyExists = "keyExists"
    }

    private val className = ProfileContactBase::class.java.simpleName

    /**
     * Both repositories are built in onAttach, so they exist before onCreateView starts the
     * lookups that use them; meOnMapRepository is closed in onDestroy.
     */
    private lateinit var contactRepository: ContactRepository
    private lateinit var meOnMapRepository: MeOnMapRepository
    /**
     * Kept from onAttach and used as the context for the alert dialogs in runCallActivity and
     * runChat.
     */
    private lateinit var mContext: Context

    /**
     * Mirrors whether the progress UI is shown; setProgressRunning compares against it so that
     * enabling or disabling only runs on a real change.
     */
    private var isProgressRunning = false
    /**
     * Overwritten from the arguments when they exist, where a missing key reads as false. In
     * addContact, true means the user is fetched from the server before inserting, and false
     * builds a contact from the user name alone.
     */
    private var exists = true
    /**
     * Set by removeFriend and read later by removeFriendSuccess to decide whether to show the
     * success message. It is a field because the flag has to outlive the async database update; do
     * not confuse it with the showMessage(...) calls.
     */
    private var showMessage = true
    /**
     * Assigning this runs the matching setup method, so every assignment, even of the same value,
     * rebuilds button visibility and enabled state. DELETE and NON_AUTHORIZE both hide all four
     * action buttons. UNSPECIFIED leaves the views untouched.
     */
    private var profileState = EnumProfileState.UNSPECIFIED
        get() = field
        set(value) {
            when (value) {
                EnumProfileState.NONE -> setupStateNone()
                EnumProfileState.CONTACT -> setupStateContact()
                EnumProfileState.INVITED -> setupStateInvited()
                EnumProfileState.FAVOURITE -> setupStateFavourite()
                EnumProfileState.PENDING -> setupStatePending()
                EnumProfileState.DELETE -> setupStateNoneAuthorize()
                EnumProfileState.NON_AUTHORIZE -> setupStateNoneAuthorize()
                EnumProfileState.UNSPECIFIED -> {}
            }
            // The field is written after the setup call, so while a setup method runs the getter
            // still returns the previous state.
            field = value
        }

    /**
     * Starting progress disables the buttons and saves the current state. Stopping it restores the
     * saved state through the setter, which re-enables whatever buttons that state allows.
     * Repeated calls with the same value leave the UI alone: the sequence true, true, false shows
     * the bar once and restores once.
     */
    private fun setProgressRunning(value: Boolean) {
        if (value != isProgressRunning) {
            if (value) {
                enableProgressState()
            } else {
                disableProgressState()
            }
        }
        isProgressRunning = value
    }

    /**
     * These views are bound in findViews during onCreateView; any method that reaches them earlier
     * would throw for an uninitialized lateinit.
     */
    private lateinit var progress: ContentLoadingProgressBar
    private lateinit var initials: MaterialTextView
    private lateinit var btnCall: ImageButton
    private lateinit var btnChat: ImageButton
    private lateinit var btnMeOnMap: ImageButton
    private lateinit var txtMeOnMap: MaterialTextView
    private lateinit var profileImage: AppCompatImageView
    private lateinit var profileName: MaterialTextView
    private lateinit var profileUser: MaterialTextView
    private lateinit var btnDeleteContact: Button
    private lateinit var btnAddToFavourite: Button
    private lateinit var btnRemoveFriend: Button
    private lateinit var btnAddContact: Button
    private lateinit var share: Button

    /**
     * Identity of the shown profile. receivedUser may later be replaced by a server result or by
     * the contact's own user. contact is the first row found in the local database.
     */
    private var receivedUser: User? = null
    private var receivedUserName: String? = null
    private var receivedContactId: String? = null
    private var contact: Contact? = null
    /**
     * The last invitation list fetched by findSentRequests. It stays null until that request
     * succeeds, and didLocalInvitedSend does nothing while it is null.
     */
    private var friendRequestSent: List<FriendInvitation>? = null
    /**
     * MeOnMap record for the shown name. Its id is passed to the MeOnMap profile screen, and an
     * empty id is passed when this is null.
     */
    private var meOnMap: MeOnMapM? = null
    private var meOnMapUserName: String? = null

    private val disposables = CompositeDisposable()
    /**
     * Retrofit calls that do not go through Rx, kept so onDestroy can cancel them.
     */
    private val contactCalls = mutableListOf<Call<List<Contact>>>()

    /**
     * isFirstTime limits view setup and the sent-requests fetch to the first contact row received.
     * lastState holds the state to restore after progress ends or after a stop.
     */
    private var isFirstTime = true
    private var lastState = EnumProfileState.UNSPECIFIED

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The DAO comes from the shared database instance for this context.
        contactRepository =
            ContactRepository(DBManager.Root.getInstance(requireContext()).contactDao)
        meOnMapRepository = MeOnMapRepository(context.applicationContext)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Arguments are read again on every view creation, so exists becomes false whenever
        // arguments exist but hold no keyExists.
        arguments?.let {
            receivedUser = it.getParcelable(keyUser)
            receivedContactId = it.getString(keyContactId)
            receivedUserName = it.getString(keyUserName)
            exists = it.getBoolean(keyExists)
        }

        // Two MeOnMap lookups can start here, one for each name source. Each call overwrites
        // meOnMapUserName, and whichever emission arrives last sets meOnMap.
        receivedUserName?.let { findMeOnMapByName(it) }
        findMeOnMapByName(receivedUser?.username)

        val view = inflater.inflate(R.layout.layout_user_profile_scroll, container, false)
        // Views must be bound before the listeners are set and before tryToFindContact, whose
        // callbacks write to them.
        findViews(view)
        initViews(view, savedInstanceState)
        btnAddContact.setOnClickListener(this)
        share.setOnClickListener(this)
        btnDeleteContact.setOnClickListener(this)
        btnAddToFavourite.setOnClickListener(this)
        btnRemoveFriend.setOnClickListener(this)
        btnChat.setOnClickListener(this)
        btnMeOnMap.setOnClickListener(this)
        btnCall.setOnClickListener(this)

        // Starts the contact resolution chain; the result arrives asynchronously and ends in a
        // profileState assignment.
        tryToFindContact()

        return view
    }

    /**
     * Null names are ignored. Errors are reported both through the callback given to the
     * repository and through the subscriber, and both paths grey out the MeOnMap button.
     */
    private fun findMeOnMapByName(userName: String?) {
        userName?.let {
            meOnMapUserName = userName

            val disposable =
                meOnMapRepository.getMeOnMapByUserName(userName) { onMeOnMapError(it) }
                    .compose(RxHelper().observableTransformer())
                    .subscribe(
                        { onMeOnMap(it) },
                        { onMeOnMapError(it) }
                    )
            disposables.add(disposable)
        }
    }

    /**
     * Runs only once a contact is known. It sends an empty JSON object as the body and hands the
     * returned invitation list to updateSentRequestList.
     */
    private fun findSentRequests() {
        contact?.let {
            val json = JsonObject()
            val body = RequestBody.create(MediaType.parse("application/json"), json.toString())

            val dispose =
                Repository.MyArea.getInstance()
                    .getSentFriendRequests(body)
                    .compose(RxHelper().singleTransformer())
                    .subscribe(
                        { updateSentRequestList(it.requestList.toList()) },
                        { onError(it) })

            disposables.add(dispose)
        }
    }

    /**
     * Picks a follow-up from the current state: INVITED checks whether the invite is still among
     * the sent requests, CONTACT and PENDING check incoming requests, and FAVOURITE refreshes the
     * status from the server. Separately, if any sent request targets this contact's user id, the
     * contact is marked invited in the database without a message.
     */
    private fun updateSentRequestList(receivedRequests: List<FriendInvitation>) {
        friendRequestSent = receivedRequests
        if (profileState == EnumProfileState.INVITED) {
            didLocalInvitedSend()
        } else if (profileState == EnumProfileState.CONTACT ||
            profileState == EnumProfileState.PENDING
        ) {

            checkFriendRequests()
        } else if (profileState == EnumProfileState.FAVOURITE) {

            searchContactStatus()
        }

        contact?.let {
            it.user?.id?.let { userId ->
                if (receivedRequests.any { request -> request.touserid == userId }) {
                    markContactInvited(false)
                }
            }
        }
    }

    /**
     * Network-unreachable errors are dropped silently. Other errors stop progress, go to the error
     * log and are shown to the user.
     */
    private fun onError(error: Throwable) {
        if (error is UnknownHostException) {
            return
        }

        setProgressRunning(false)
        Log.sendErrorLog(error)
        showMessage(error)
    }

    /**
     * Releases every subscription and pending call so no callback reaches the fragment after it is
     * gone. The repository is closed after the subscriptions that use it have been disposed.
     */
    override fun onDestroy() {
        disposables.dispose()
        contactCalls.forEach { it.cancel() }
        meOnMapRepository.close()
        super.onDestroy()
    }

    /**
     * Buttons are disabled while the fragment is stopped and the state is saved. onResume
     * reassigns it, and the setter re-enables the buttons that state allows.
     */
    override fun onStop() {
        super.onStop()
        disableButtons()
        lastState = profileState
    }

    override fun onResume() {
        super.onResume()

        // If no state has been set yet this is UNSPECIFIED, and the setter changes nothing.
        profileState = lastState
    }

    /**
     * Open for subclasses. The white background and click handling keep touches from reaching the
     * views underneath.
     */
    open fun initViews(rootView: View, savedInstanceState: Bundle?) {
        rootView.isClickable = true
        rootView.isFocusable = true // remove touch transparency
        rootView.setBackgroundColor(Color.WHITE)
    }

    /**
     * Dispatches by view id. add_favorite handles both sending an invite and, in PENDING, opening
     * the friend-requests sheet.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.add_favorite -> inviteAsFriend()
            R.id.add_contact -> addContact()
            net.talrolor.calldoctors.R.id.profile_chat_button -> startChat()
            net.talrolor.calldoctors.R.id.profile_call_button -> startCall()
            R.id.profile_meonmap_button -> startMeOnMap()
            R.id.share -> share()
            R.id.remove_friend -> showRemoveFriendAlert()
            R.id.delete_contact -> showWarningAlert()
        }
    }

    private fun findViews(v: View) {
        initials = v.findViewById(R.id.initials)
        btnCall = v.findViewById(net.talrolor.calldoctors.R.id.profile_call_button)
        btnChat = v.findViewById(net.talrolor.calldoctors.R.id.profile_chat_button)
        share = v.findViewById(R.id.share)
        btnMeOnMap = v.findViewById(R.id.profile_meonmap_button)
        txtMeOnMap = v.findViewById(R.id.profile_meonmap_title)
        profileName = v.findViewById(R.id.profile_name)
        profileUser = v.findViewById(R.id.profile_user)
        profileImage = v.findViewById(net.talrolor.calldoctors.R.id.profile_avatar)
        btnDeleteContact = v.findViewById(R.id.delete_contact)
        btnAddToFavourite = v.findViewById(R.id.add_favorite)
        btnRemoveFriend = v.findViewById(R.id.remove_friend)
        btnAddContact = v.findViewById(R.id.add_contact)
        progress = v.findViewById(net.talrolor.calldoctors.R.id.progress)

        // MeOnMap starts disabled at half opacity until a lookup reports an enabled account.
        changeMeOnMapState(alphaValue = 0.5f, statusEnable = false)
    }

    /**
     * Resolution order when signed in: by contact id in the database, else by the received user's
     * name in the database, else by receivedUserName on the server. A server hit sets receivedUser
     * and calls this method again, which then takes the database path. For example, if only
     * receivedUserName was given and the server returns the user, the second call queries
     * getByUserName. When not signed in, only the received user is shown and the state becomes
     * NON_AUTHORIZE.
     */
    private fun tryToFindContact() {
        if (!core.MyArea.isAuthenticated()) {
            receivedUser?.let {
                setupViewByUser(it)
            }

            profileState = EnumProfileState.NON_AUTHORIZE
            return
        }

        val ctx = activity ?: return
        val appContext = ctx.applicationContext ?: return
        // Serves only as a marker that some lookup was started. add returns a Boolean, and either
        // value makes this non-null.
        var isDataReceived: Boolean? = null

        if (receivedContactId != null) {
            val disposable = DBManager.Root.getInstance(appContext)
                .contactDao
                .findById(receivedContactId!!)
                .compose(RxHelper().observableTransformer())
                .subscribe(
                    { onNextFindContact(it) },
                    { onFailFindContact(it) }
                )
            isDataReceived = disposables.add(disposable)
        } else {
            receivedUser?.let { usr ->
                setupViewByUser(usr)

                val disposable = DBManager.Root.getInstance(appContext)
                    .contactDao
                    .getByUserName(usr.username)
                    .compose(RxHelper().observableTransformer())
                    .subscribe(
                        { onNextFindContact(it) },
                        { onFailFindContact(it) }
                    )
                isDataReceived = disposables.add(disposable)
            }
        }

        // The server lookup is tried only when neither database path was started.
        if (isDataReceived == null) {
            val name = receivedUserName
            name?.let {
                val postParams = mapOf("name" to it)
                val json = Gson().toJson(postParams)
                val body =
                    RequestBody.create(MediaType.parse("application/json"), json)

                val disposable = Repository.MyArea.getInstance().getUserByNameOverSingle(body)
                    .compose(RxHelper().singleTransformer())
                    .subscribe(
                        { onNextFindUser(it) },
                        { onError(it) }
                    )
                isDataReceived = disposables.add(disposable)
            }
        }

        // Reached when no contact id, user or user name was passed; apart from this log, nothing
        // is shown.
        if (isDataReceived == null) {
            android.util.Log.e(
                className,
                "$className.initDataAndState" +
                        "[should never happen]: all received data is null"
            )
        }
    }

    /**
     * Name priority is receivedUserName, then the received user's username, then the contact's
     * name. The result only replaces receivedUser, which later feeds the call price, the call
     * target and the chat. Failures are just printed.
     */
    private fun loadUserFromNetwork() {
        var received: String? = receivedUserName

        if (received == null) {
            received = receivedUser?.username ?: contact?.contactName
        }

        val postParams = mapOf("name" to received)
        val json = Gson().toJson(postParams)
        val body =
            RequestBody.create(MediaType.parse("application/json"), json)

        val disposable = Repository.MyArea.getInstance().getUserByNameOverSingle(body)
            .compose(RxHelper().singleTransformer())
            .subscribe(
                { loadUserFromNetworkSuccess(it) },
                { loadUserFromNetworkError(it) }
            )

        disposables.add(disposable)
    }

    private fun loadUserFromNetworkSuccess(user: User) {
        receivedUser = user
    }

    private fun loadUserFromNetworkError(error: Throwable) {
        error.printStackTrace()
    }

    /**
     * The button is updated only when the item differs from the stored one, and a null item or a
     * missing flag counts as disabled. For example, meonmapEnabled true gives alpha 1.0 and an
     * enabled button; anything else gives 0.5 and a disabled one.
     */
    private fun onMeOnMap(item: MeOnMapM?) {
        if (meOnMap != item) {
            val meonmapEnabled = item?.account?.meonmapEnabled ?: false
            val alpha = if (meonmapEnabled) 1.0f else 0.5f
            changeMeOnMapState(alpha, meonmapEnabled)
        }
        meOnMap = item
    }

    private fun onMeOnMapError(error: Throwable) {
        error.printStackTrace()
        changeMeOnMapState(alphaValue = 0.5f, statusEnable = false)
    }

    /**
     * The title only fades; only the button changes its enabled state.
     */
    private fun changeMeOnMapState(alphaValue: Float, statusEnable: Boolean) {
        btnMeOnMap.alpha = alphaValue
        txtMeOnMap.alpha = alphaValue
        btnMeOnMap.isEnabled = statusEnable
    }

    /**
     * An empty list means there is no local contact, so the add-contact layout is shown. Otherwise
     * the first row is used, and the state is chosen in the priority order deleted, favorite,
     * invited, pending, else contact. For example, a row that is both favorite and invited becomes
     * FAVOURITE. The state is also saved in lastState so that a later progress stop restores it.
     */
    private fun onNextFindContact(rowContacts: List<Contact>) {
        android.util.Log.d(
            className,
            "$className.onNextFindContact, list size: " + rowContacts.size
        )
        if (rowContacts.isNullOrEmpty()) {
            profileState = EnumProfileState.NONE
            return
        }

        contact = rowContacts.first()
        contact?.let { rowContact ->
            if (isFirstTime) {
                setupViewByContact(rowContact)
                isFirstTime = false

                findSentRequests()
            }

            profileState = when {
                rowContact.deleted -> EnumProfileState.DELETE
                rowContact.favorite -> EnumProfileState.FAVOURITE
                rowContact.invited -> EnumProfileState.INVITED
                rowContact.pendingRequest -> EnumProfileState.PENDING
                else -> EnumProfileState.CONTACT
            }

            lastState = profileState
            // Refreshes receivedUser from the server after every emission.
            loadUserFromNetwork()
        }
    }

    /*
        Checks whether a friend request to this contact has already been sent;
        if not, the contact status is refreshed from the server
     */
    private fun didLocalInvitedSend() {
        // Skips when the sent requests are not loaded. The server status is fetched when no sent
        // request has a touserid equal to the contact's user id; a null id matches only a null
        // touserid.
        val request = friendRequestSent ?: return
        val userId = contact?.user?.id
        val isFound = request.any { it.touserid == userId }
        if (!isFound) {
            searchContactStatus()
        }
    }

    /*
        Fetches the contact list from the server and syncs
        the favourite state of this contact with it
    */
    private fun searchContactStatus() {
        // Asks for page 1 with a page size of 1000000, so the whole list comes back in one
        // response.
        val params = mapOf(
            "pageNumber" to 1,
            "pageSize" to 1000000
        )

        val json = Gson().toJson(params)

        // The token is read here and sent in the header with the appnettoken prefix.
        val token = Preference.getAccessToken(requireContext())
        val body =
            RequestBody.create(MediaType.parse("application/json"), json)

        // Registered for List::class.java, so the response array is decoded element by element
        // into Contact objects with a plain Gson.
        val adapter = JsonDeserializer<List<Contact>> { element, _, _ ->
            element.asJsonArray.map { Gson().fromJson(it, Contact::class.java) }
        }

        val call = Repository.MyArea.createInstance(
            GsonBuilder()
                .registerTypeAdapter(List::class.java, adapter)
                .create()
        )
            .getContacts2("appnettoken $token", body)
        // Kept so onDestroy can cancel it; the callback itself does no lifecycle check.
        contactCalls.add(call)
        call.enqueue(object : Callback<List<Contact>> {
            override fun onResponse(
                call: Call<List<Contact>>,
                response: Response<List<Contact>>
            ) {
                // Matches by contactName. If the server says not favorite, the local friend flags
                // are cleared silently. If the server says favorite while the local favorite is
                // false, the contact is promoted to friend. No match or a null body changes
                // nothing, and failures are only printed.
                val newState = response.body()?.find { it.contactName == contact?.contactName }
                newState?.let {
                    if (!it.favorite) {
                        removeFriend(false)
                    } else if (contact?.favorite == false) {
                        addFriend()
                    }
                }
            }

            override fun onFailure(call: Call<List<Contact>>, t: Throwable) {
                println(t)
            }
        })
    }

    /**
     * Fetches incoming friend requests with an empty JSON body. Results go to didResponsePending
     * and failures go to onError.
     */
    private fun checkFriendRequests() {
        val json = JsonObject()
        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())

        val dispose =
            Repository.MyArea.getInstance()
                .getFriendRequests(body)
                .compose(RxHelper().singleTransformer())
                .subscribe(
                    { didResponsePending(it.requestList.toList()) },
                    { onError(it) })

        disposables.add(dispose)
    }

    /**
     * If any request comes from the contact's user, the whole list is passed once to the
     * repository to update the local pending flags; hasRequest stops repeat calls for further
     * matches. With no match, pending is switched off for this contact. Nothing happens when there
     * is no contact.
     */
    private fun didResponsePending(receivedRequests: List<FriendInvitation>) {
        contact?.let {
            var hasRequest = false
            receivedRequests.forEach {
                if (!hasRequest && it.fromuserid == contact?.user?.id) {
                    contactRepository.updateLocalPendingRequest(receivedRequests)
                    hasRequest = true
                }
            }

            if (!hasRequest) {
                contactRepository.disablePending(it)
            }
        }
    }

    /**
     * Called after the server found receivedUserName. With receivedUser now set, the repeated
     * lookup goes to the database by username.
     */
    private fun onNextFindUser(rowUser: User) {
        receivedUser = rowUser
        tryToFindContact()
    }

    /**
     * An empty database result is treated as not a contact; other errors are logged and shown. In
     * both cases the user is refreshed from the server afterwards.
     */
    private fun onFailFindContact(error: Throwable) {
        if (error is EmptyResultSetException) {
            android.util.Log.d(className, "Contact not found")
            profileState = EnumProfileState.NONE
        } else {
            android.util.Log.e(
                className,
                "$className.onFailFindContact"
            )
            showMessage(error)
        }

        loadUserFromNetwork()
    }

    /**
     * Three paths. An existing row is revived as not deleted and not known, then inserted again.
     * With no row and exists true, the user is fetched by name first and the insert happens in
     * onSuccessFetchUser. With exists false, a contact is built from the username alone, without a
     * user. With neither a contact nor receivedUser, the failure message is shown.
     */
    private fun addContact() {
        var inputContact: Contact? = null

        contact?.let {
            it.deleted = false
            it.known = false
            it.updatedOn = Utils.updatedValueForContactField()
            inputContact = it
        } ?: run {
            receivedUser?.let {
                if (exists) {
                    searchUserByName(it.username)
                    // Returns from addContact itself, because let and run are inline; the server
                    // fetch completes the add.
                    return
                }

                inputContact = Contact(
                    contactName = it.username,
                    displayName = it.username,
                    updatedOn = Utils.updatedValueForContactField()
                )
            }
        }

        inputContact?.let {
            addContact(it)
        } ?: run {
            showInfoMessage(R.string.can_not_add_contact)
        }
    }

    /**
     * Prefers the contact name, falls back to the received username, and does nothing when both
     * are null or empty.
     */
    private fun share() {
        var username = contact?.contactName
        if (username.isNullOrEmpty()) {
            username = receivedUser?.username

            if (username.isNullOrEmpty()) return
        }

        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_contact_subj))
        val shareMessage = "https://profiles.example/u/$username"

        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            "A friend has shared with you a contact: $username \n $shareMessage"
        )
        startActivity(Intent.createChooser(shareIntent, "Share via"))
    }

    private fun addContact(contactToInsert: Contact) {
        setProgressRunning(true)

        val ctx = activity ?: return
        // Inserts through the DAO; the Long result goes to onSuccessAddContact.
        val disposable = DBManager.Root.getInstance(ctx.applicationContext)
            .contactDao
            .insertAsync(contactToInsert)
            .compose(RxHelper().singleTransformer())
            .subscribe(
                { onSuccessAddContact(it) },
                { onFailAddContact(it) }
            )
        disposables.add(disposable)
    }

    private fun searchUserByName(username: String?) {

        val postParams = mapOf("name" to username)
        val json = Gson().toJson(postParams)
        val body =
            RequestBody.create(MediaType.parse("application/json"), json)

        val disposable = Repository.MyArea.getInstance().getUserByNameOverSingle(body)
            .compose(RxHelper().singleTransformer())
            .subscribe(
                { onSuccessFetchUser(it) },
                { onUserNotFoundOnServer(it) }
            )

        disposables.add(disposable)
    }

    /**
     * A failed server lookup during add reuses the invite error handling, so an HTTP 400 shows the
     * not-found dialog.
     */
    private fun onUserNotFoundOnServer(error: Throwable) {
        onFailInviteFriend(error)
    }

    private fun onSuccessFetchUser(user: User) {
        addContact(
            Contact(
                contactName = user.username,
                displayName = user.username,
                user = user
            )
        )
    }

    /**
     * result is treated as the inserted row id. A positive value broadcasts syncContacts and shows
     * success; zero or less counts as a failure.
     */
    private fun onSuccessAddContact(result: Long) {
        if (result > 0) {
            android.util.Log.d(className, "Success add contact")

            context?.sendBroadcast(Intent("syncContacts"))
            onCompleteSync(getString(R.string.contact_successfully_added))
        } else {
            setProgressRunning(false)

            android.util.Log.e(
                className,
                "Fail adding contact (1)"
            )
            showInfoMessage(R.string.can_not_add_contact)
        }
    }

    private fun onFailAddContact(e: Throwable) {
        setProgressRunning(false)
        android.util.Log.e(
            className,
            "Fail adding contact (2)"
        )
        showMessage(e)
    }

    /**
     * Stops progress and shows msg if one is given. After a delete, onContactDeleted is posted to
     * run 300 ms later, after the message has been shown.
     */
    private fun onCompleteSync(
        msg: String?,
        fromActionDelete: Boolean = false
    ) {
        setProgressRunning(false)
        msg?.let {
            showInfoMessage(it)
        }

        if (fromActionDelete) {
            Handler().postDelayed({ onContactDeleted() }, 300)
        }
    }

    /**
     * Deletion starts only on OK; the activity is cast to FragmentActivity to build the dialog.
     */
    private fun showWarningAlert() {
        val ok = DialogInterface.OnClickListener { di, _ ->
            di.dismiss()
            markContactAsDeleted()
        }

        val cancel = DialogInterface.OnClickListener { di, _ ->
            di.dismiss()
        }

        MaterialAlertDialogBuilder(
            activity as FragmentActivity
        ).apply {
            setTitle(R.string.title_delete_contact)
            setMessage(R.string.confirmation_for_delete)
            setPositiveButton(android.R.string.ok, ok)
            setNegativeButton(android.R.string.cancel, cancel)
        }.show()
    }

    /**
     * Refuses to run without an active or connecting network. The previous updatedOn, deleted,
     * favorite and invited values are saved so that a failed database update can restore the
     * in-memory contact. On success, syncContacts is broadcast and the subclass is told through
     * onContactDeleted.
     */
    private fun markContactAsDeleted() {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val activeNetwork: NetworkInfo? = cm?.activeNetworkInfo

        val isConnected: Boolean = activeNetwork?.isConnectedOrConnecting == true
        if (!isConnected) {
            showInfoMessage(R.string.meonmap_no_internet)
            return
        }

        val applicationContext = activity?.applicationContext ?: return
        val contact = contact ?: return
        val previousUpdatedOn = contact.updatedOn
        val wasDeleted = contact.deleted
        val wasFavorite = contact.favorite
        val wasInvited = contact.invited
        contact.updatedOn = Utils.updatedValueForContactField()
        contact.deleted = true
        contact.favorite = false
        contact.invited = false
        setProgressRunning(true)

        val disposable = DBManager.Root.getInstance(applicationContext)
            .contactDao
            .updateAsync(contact)
            .compose(RxHelper().singleTransformer())
            .subscribe(
                { onSuccessMarkContactDeleted(it) },
                {
                    contact.updatedOn = previousUpdatedOn
                    contact.deleted = wasDeleted
                    contact.favorite = wasFavorite
                    contact.invited = wasInvited
                    onFailMarkContactDeleted(it)
                }
            )
        disposables.add(disposable)
    }

    /**
     * A positive count of updated rows counts as success; zero shows the cannot-delete message.
     */
    private fun onSuccessMarkContactDeleted(result: Int) {
        if (result > 0) {
            android.util.Log.d(className, "Mark contact as deleted success")

            context?.sendBroadcast(Intent("syncContacts"))
            onCompleteSync(getString(R.string.contact_successfully_deleted), true)
        } else {
            setProgressRunning(false)

            android.util.Log.e(
                className,
                "Mark contact as deleted fail (1)"
            )
            showInfoMessage(R.string.can_not_delete_contact)
        }
    }

    private fun onFailMarkContactDeleted(e: Throwable) {
        setProgressRunning(false)
        android.util.Log.e(
            className,
            "Mark contact as deleted fail (2)"
        )
        showMessage(e)
    }

    abstract fun onContactDeleted()

    /**
     * In PENDING this opens the friend-requests sheet instead of sending an invite. Otherwise a
     * contact is required, and a known contact needs its user.
     */
    private fun inviteAsFriend() {
        // The sheet opens only when the parent fragment is a BottomSheetController; otherwise
        // nothing happens.
        if (profileState == EnumProfileState.PENDING) {
            hideKeyboard()
            (parentFragment as? BottomSheetController)?.let { controller ->
                controller.showFragment(FriendRequestsFragmentBottom())
            }

        } else {
            val contact = contact ?: run {
                showInfoMessage(R.string.fail_invite_friend)
                return
            }

            // Progress starts here, and the failure paths below end it through showInfoMessage or
            // onFailInviteFriend.
            setProgressRunning(true)
            if (contact.known) {
                val user = contact.user ?: run {
                    showInfoMessage(R.string.fail_invite_friend)
                    return
                }
                inviteAsFriend(user.id)
            } else {
                // For a contact not yet linked to a user, the user is fetched by contact name,
                // attached, shown, saved with known set, and then invited by its id.
                val postParams = mapOf("name" to contact.contactName)
                val json = Gson().toJson(postParams)
                val body = RequestBody.create(MediaType.parse("application/json"), json)

                val disposable = Repository.MyArea.getInstance().getUserByNameOverSingle(body)
                    .compose(RxHelper().singleTransformer())
                    .subscribe({ requestedUser ->
                        contact.user = requestedUser
                        setupViewByUser(requestedUser)
                        updateContact(contact)
                        inviteAsFriend(requestedUser.id)
                    }) { requestUserError(it) }

                disposables.add(disposable)
            }
        }
    }

    private fun requestUserError(error: Throwable) {
        onFailInviteFriend(error)
    }

    /**
     * Sets known before saving so that later invites skip the name lookup; errors are only
     * printed.
     */
    private fun updateContact(contact: Contact) {
        val dbContext = context ?: return

        contact.known = true

        val disposable = DBManager.Root.getInstance(dbContext)
            .contactDao
            .updateAsync(contact)
            .compose(RxHelper().singleTransformer())
            .subscribe(
                {},
                { updateContactError(it) })

        disposables.add(disposable)
    }

    private fun updateContactError(error: Throwable) {
        error.printStackTrace()
    }

    /**
     * Sends the target id as touserid. The invitation result goes to onSuccessInviteFriend and
     * errors go to onFailInviteFriend.
     */
    private fun inviteAsFriend(userId: String?) {
        val json = JsonObject()
        json.addProperty("touserid", userId)
        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())

        val disposable = Repository.MyArea.getInstance().inviteFriend(body)
            .compose(RxHelper().singleTransformer())
            .subscribe(
                { onSuccessInviteFriend(it) },
                { onFailInviteFriend(it) }
            )
        disposables.add(disposable)
    }

    /**
     * A sent invitation is stored locally as invited, and a message is shown.
     */
    private fun onSuccessInviteFriend(invitation: FriendInvitation) {
        android.util.Log.d(className, "Success invite friend: $invitation")
        markContactInvited(true)
    }

    /**
     * Stops progress first. Then no network shows a fixed message, HTTP 400 shows the not-found
     * dialog, and anything else goes to showMessage.
     */
    private fun onFailInviteFriend(error: Throwable) {
        setProgressRunning(false)

        if (error is UnknownHostException) {
            showMessage(R.string.no_network_connection)
            return
        } else if (error is HttpException && error.code() == 400) {
            context?.let {
                MaterialAlertDialogBuilder(it)
                    .setMessage(R.string.find_people_not_found)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show()
            }

            return
        }

        showMessage(error)
    }

    /**
     * showMsg true comes from a real invite and reports the outcome to the user; false comes from
     * syncing with sent requests and only logs. Returns without touching progress when the
     * fragment has no activity.
     */
    private fun markContactInvited(showMsg: Boolean) {
        val applicationContext = activity?.applicationContext ?: return
        if (contact != null) {
            contact!!.updatedOn = Utils.updatedValueForContactField()
            contact!!.invited = true

            val disposable = DBManager.Root.getInstance(applicationContext)
                .contactDao
                .updateAsync(contact!!)
                .compose(RxHelper().singleTransformer())
                .subscribe(
                    {
                        if (showMsg) onSuccessUpdateFromInvite(it)
                        else onSuccessUpdateFromInviteFake(it)
                    },
                    {
                        if (showMsg) onFailUpdateFromInvite(it)
                        else onFailUpdateFromInviteFake(it)
                    }
                )
            disposables.add(disposable)
        } else {
            setProgressRunning(false)

            android.util.Log.e(
                Constants.GLOBAL_TAG,
                "$className.markContactInvited, contact is null"
            )
        }
    }

    /**
     * Silent counterpart of onSuccessUpdateFromInvite: it stops progress and only logs.
     */
    private fun onSuccessUpdateFromInviteFake(result: Int) {
        setProgressRunning(false)

        if (result > 0) {
            android.util.Log.d(
                className,
                "Success update invited field"
            )
        } else {
            android.util.Log.e(
                className,
                "Fail update invited field (1)"
            )
        }
    }

    /**
     * A positive count means the invited flag was stored; zero shows the invite failure message.
     */
    private fun onSuccessUpdateFromInvite(result: Int) {
        setProgressRunning(false)

        if (result > 0) {
            showInfoMessage(R.string.friend_is_invited)
            android.util.Log.d(
                className,
                "Success update invited field"
            )
        } else {
            android.util.Log.e(
                className,
                "Fail update invited field (1)"
            )
            showInfoMessage(R.string.fail_invite_friend)
        }
    }

    private fun onFailUpdateFromInviteFake(e: Throwable) {
        setProgressRunning(false)

        android.util.Log.e(
            className,
            "fail update invited field (1)"
        )
    }

    private fun onFailUpdateFromInvite(e: Throwable) {
        setProgressRunning(false)

        android.util.Log.e(
            className,
            "fail update invited field (1)"
        )
        showMessage(e)
    }

    /**
     * Names the contact's user in the confirmation, or an empty name when the user is unknown; OK
     * sends the unfriend request.
     */
    private fun showRemoveFriendAlert() {
        val ok = DialogInterface.OnClickListener { di, _ ->
            di.dismiss()
            removeRequestToServer()
        }

        val cancel = DialogInterface.OnClickListener { di, _ ->
            di.dismiss()
        }

        val username = contact?.user?.username ?: ""
        val message = getString(R.string.remove_friend_from_list, username)

        MaterialAlertDialogBuilder(activity as FragmentActivity).apply {
            setMessage(message)
            setPositiveButton(android.R.string.ok, ok)
            setNegativeButton(android.R.string.cancel, cancel)
        }.show()
    }

    /**
     * The success handler does nothing. The local friend flags are cleared from the error handler,
     * and only when the error is NoSuchElementException. Other errors show a message, which also
     * stops the progress started here.
     */
    private fun removeRequestToServer() {
        setProgressRunning(true)

        val json = JsonObject()
        json.addProperty("username", contact?.user?.username ?: "")
        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())

        val disposable = Repository.MyArea.getInstance()
            .unfriendUser(body)
            .compose(RxHelper().singleTransformer())
            .subscribe({}, { onRemoveRequestError(it) })

        disposables.add(disposable)
    }

    private fun onRemoveRequestError(error: Throwable) {
        if (error is NoSuchElementException) {
            removeFriend()
        } else if (error is UnknownHostException) {
            showInfoMessage(R.string.no_network_connection)
        } else {
            showInfoMessage(error.message.toString())
        }
    }

    /**
     * Clears invited, favorite, deleted and pendingRequest and saves the row. The server sync
     * passes false so no message appears. Nothing happens without a contact.
     */
    private fun removeFriend(showMessage: Boolean = true) {
        contact?.let {
            this.showMessage = showMessage
            it.updatedOn = Utils.updatedValueForContactField()
            it.invited = false
            it.favorite = false
            it.deleted = false
            it.pendingRequest = false
            DBManager.Root.getInstance(requireContext().applicationContext)
                .contactDao
                .updateAsync(it)
                .compose(RxHelper().singleTransformer())
                .subscribe(
                    { removeFriendSuccess(it) },
                    { removeFriendError(it) }
                )
                .run { disposables.add(this) }
        }
    }

    /**
     * Sets CONTACT, which shows add-to-favourite again, and broadcasts syncContacts. The success
     * message, which also ends progress, appears only when showMessage was true.
     */
    private fun removeFriendSuccess(result: Int) {
        profileState = EnumProfileState.CONTACT

        context?.sendBroadcast(Intent("syncContacts"))
        if (showMessage) {
            onCompleteSync(getString(R.string.friend_successfully_remove))
        }
    }

    /**
     * Stops progress and reports a generic error text.
     */
    private fun removeFriendError(error: Throwable) {
        error.printStackTrace()
        setProgressRunning(false)
        showMessage("Remove friend error")
    }

    /**
     * Called from the server sync when the server lists the contact as a favorite. It sets all
     * friend flags and saves them, and on success switches to FAVOURITE. Does nothing without a
     * context or a contact.
     */
    private fun addFriend() {
        val dbContext = context ?: return

        setProgressRunning(false)
        contact?.let {
            it.updatedOn = Utils.updatedValueForContactField()
            it.invited = true
            it.favorite = true
            it.deleted = false
            it.pendingRequest = false
            DBManager.Root.getInstance(dbContext)
                .contactDao
                .updateAsync(it)
                .compose(RxHelper().singleTransformer())
                .subscribe(
                    { addFriendSuccess(it) },
                    { addFriendError(it) }
                )
                .run { disposables.add(this) }
        }
    }

    private fun addFriendSuccess(result: Int) {
        profileState = EnumProfileState.FAVOURITE
        context?.sendBroadcast(Intent("syncContacts"))
    }

    private fun addFriendError(error: Throwable) {
        error.printStackTrace()
        showInfoMessage("Add as friend error")
    }

    /**
     * The user must be signed in first: without a token, the sign-in screen opens with request
     * code 1010. The name comes from receivedUserName or the received user, and when neither
     * exists a snackbar is shown.
     */
    private fun startCall() {
        val activity = activity ?: return
        val token = Preference.getAccessToken(activity)
        if (token.isNullOrEmpty()) {
            signIn(activity)

            return
        }

        val name = receivedUserName ?: receivedUser?.username

        if (name == null) {
            Snackbar.make(
                requireView(),
                R.string.call_is_not_possible,
                Snackbar.LENGTH_LONG
            ).show()

            return
        }

        val interactWithServer: ((dialog: DialogInterface?, which: Int) -> Unit) = {
            _,
            _ ->
            runCallActivity()
        }

        // Balance check: the user's price times 15 must not exceed the stored balance. For
        // example, a price of 2.0 gives 30.0, so with a balance of 20.0 the not-enough dialog
        // appears and the call stops. A missing user counts as price 0.
        val balance = Preference.getBalance(requireContext())
        val price = (receivedUser?.price ?: 0.0) * 15
        if (price > balance) {
            val addFunds: ((dialog: DialogInterface?, which: Int) -> Unit) = {
                _,
                _ ->
            }

            MaterialAlertDialogBuilder(requireContext())
                .setMessage(
                    getString(
                        R.string.your_current_balance_is_not_enough_to_call,
                        name,
                        price.toString()
                    )
                )
                .setPositiveButton(R.string.add_funds, addFunds)
                .setNegativeButton(android.R.string.cancel) { _, _ -> }
                .show()
            return
        }

        // A positive price asks for confirmation before calling; free calls start at once.
        if (receivedUser != null && receivedUser!!.price > 0) {
            val message =
                getString(R.string.entering_a_paid_call, receivedUser!!.price.toString())
            MaterialAlertDialogBuilder(requireContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, interactWithServer)
                .setNegativeButton(android.R.string.cancel) { _, _ -> }
                .show()
            return
        }

        interactWithServer.invoke(null, 0)
    }

    /**
     * Callee priority is the contact's user, then receivedUser, then a User built with the contact
     * name as email. It launches an audio call with keyIsVideoCall set to false.
     */
    fun runCallActivity() {
        val ctx = context ?: return
        var user: User? = null

        user = contact?.user

        if (user == null) {
            user = receivedUser
        }

        if (user == null) {
            contact?.contactName?.let {
                user = User(email = it)
            }
        }

        if (user != null) {
            val intent = Intent(ctx, OutgoingCallActivity::class.java)
            intent.putExtra("keyIsVideoCall", false)
            intent.putExtra("keyUser", user)
            startActivity(intent)
        } else {
            android.util.Log.e(
                className,
                "$className.runCallActivity[should never happen]"
            )
            val msg = getString(R.string.info_msg_cannot_call)
            MessageUtils.showAlert(mContext, msg = msg)
        }
    }

    /**
     * Same sign-in rule as startCall before the chat opens.
     */
    private fun startChat() {
        val activity = activity ?: return
        val token = Preference.getAccessToken(activity)
        if (token.isNullOrEmpty()) {
            signIn(activity)

            return
        }

        runChat()
    }

    private fun signIn(activity: Activity) {
        val intent = Intent(activity, AuthenticationActivity::class.java)
        activity.startActivityForResult(intent, 1010)
    }

    /**
     * Hides the keyboard and asks the parent sheet controller to show the MeOnMap profile for the
     * stored id, using an empty id when no record was loaded.
     */
    private fun startMeOnMap() {
        hideKeyboard()
        (parentFragment as? BottomSheetController)?.let { controller ->
            controller.showFragment(
                MeOnMapProfileUserFragment.newInstance(
                    meOnMap?.id ?: "",
                    true
                )
            )
        }
    }

    private fun hideKeyboard() {
        val v = view ?: return
        val imm = v.context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager

        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }

    abstract fun startChatFragment(data: Bundle)

    /**
     * Contact data takes priority over receivedUser, and without either an alert is shown.
     * startChatFragment receives the keys keyChatWith, keyDisplayName and keyLogoUrl; the display
     * name and logo may be null.
     */
    private fun runChat() {
        var chatWith: String? = null
        var displayName: String? = null
        var logoUrl: String? = null

        if (contact != null) {
            chatWith = contact!!.contactName
            displayName = contact!!.displayName
            logoUrl = contact!!.user?.logoUrl
        } else if (receivedUser != null) {
            chatWith = receivedUser!!.username
            displayName = receivedUser!!.username
            logoUrl = receivedUser!!.logoUrl
        }

        if (chatWith == null) {
            val msg = getString(R.string.cannot_open_chat)
            MessageUtils.showAlert(mContext, msg = msg)
            return
        }

        val data = Bundle()
        data.putString("keyChatWith", chatWith)
        data.putString("keyDisplayName", displayName)
        data.putString("keyLogoUrl", logoUrl)

        startChatFragment(data)
    }

    /**
     * Not a contact: only add-contact is shown.
     */
    private fun setupStateNone() {
        btnAddToFavourite.visibility = View.GONE
        btnDeleteContact.visibility = View.GONE
        btnRemoveFriend.visibility = View.GONE
        btnAddContact.visibility = View.VISIBLE
        btnAddContact.isEnabled = true
    }

    /**
     * Contact but not a friend: delete and add-to-favourite are shown, with a grey icon tint.
     */
    private fun setupStateContact() {
        btnAddContact.visibility = View.GONE
        btnDeleteContact.visibility = View.VISIBLE
        btnDeleteContact.isEnabled = true
        btnAddToFavourite.visibility = View.VISIBLE
        btnAddToFavourite.isEnabled = true
        btnAddToFavourite.compoundDrawables[0].setColorFilter(
            Color.rgb(95, 99, 104),
            PorterDuff.Mode.SRC_IN
        )
        btnAddToFavourite.text = getString(R.string.add_favorite_title)
        btnRemoveFriend.visibility = View.GONE
    }

    /**
     * Invite sent: add-to-favourite stays visible but disabled, with a lighter grey tint and the
     * invited label.
     */
    private fun setupStateInvited() {
        btnAddToFavourite.visibility = View.VISIBLE
        btnDeleteContact.visibility = View.VISIBLE
        btnAddContact.visibility = View.GONE

        btnAddToFavourite.compoundDrawables[0].setColorFilter(
            Color.rgb(192, 192, 192),
            PorterDuff.Mode.SRC_IN
        )
        btnAddToFavourite.text = getString(R.string.friend_is_invited)
        btnAddToFavourite.isEnabled = false
        btnDeleteContact.isEnabled = true
        btnRemoveFriend.visibility = View.GONE
    }

    /**
     * Friends: remove-friend is shown with an orange tint and the you-are-friends label.
     */
    private fun setupStateFavourite() {
        btnAddToFavourite.visibility = View.GONE
        btnDeleteContact.visibility = View.VISIBLE
        btnRemoveFriend.visibility = View.VISIBLE
        btnAddContact.visibility = View.GONE
        btnRemoveFriend.compoundDrawables[0].setColorFilter(
            Color.rgb(241, 168, 64),
            PorterDuff.Mode.SRC_IN
        )
        btnRemoveFriend.text = resources.getString(R.string.you_are_friends)
        btnRemoveFriend.isEnabled = true
        btnDeleteContact.isEnabled = true
    }

    /**
     * Pending: the same layout as CONTACT but labelled as a pending request; its click opens the
     * requests sheet.
     */
    private fun setupStatePending() {
        btnAddContact.visibility = View.GONE
        btnDeleteContact.visibility = View.VISIBLE
        btnDeleteContact.isEnabled = true
        btnAddToFavourite.visibility = View.VISIBLE
        btnAddToFavourite.isEnabled = true
        btnAddToFavourite.compoundDrawables[0].setColorFilter(
            Color.rgb(95, 99, 104),
            PorterDuff.Mode.SRC_IN
        )
        btnAddToFavourite.text = getString(R.string.pending_friend_request)
        btnRemoveFriend.visibility = View.GONE
    }

    /**
     * Add contact and remove friend are hidden along with the other action buttons.
     */
    private fun setupStateNoneAuthorize() {
        btnAddToFavourite.visibility = View.GONE
        btnDeleteContact.visibility = View.GONE
        btnRemoveFriend.visibility = View.GONE
        btnAddContact.visibility = View.GONE
    }

    /**
     * Saving lastState here is what lets disableProgressState restore it.
     */
    private fun enableProgressState() {
        progress.visibility = View.VISIBLE
        disableButtons()
        lastState = profileState
    }

    private fun disableProgressState() {
        progress.visibility = View.GONE
        profileState = lastState
    }

    /**
     * Only the four state buttons are disabled; call, chat, share and MeOnMap keep their current
     * state.
     */
    private fun disableButtons() {
        btnAddContact.isEnabled = false
        btnAddToFavourite.isEnabled = false
        btnDeleteContact.isEnabled = false
        btnRemoveFriend.isEnabled = false
    }

    /**
     * Also replaces receivedUser with the contact's user. Name rule: with no first name, use the
     * last name, or the username when both are empty; with no last name, use the first name; with
     * both, use the combined string. For example, an empty first name and a last name "B" shows
     * "B". Without a user, the contact name is shown and the handle uses displayName unless it is
     * empty.
     */
    private fun setupViewByContact(contact: Contact) {
        val contactName = contact.contactName
        val user = contact.user

        var avatarURL = ""
        user?.let {
            this.receivedUser = it

            val nameText = when {
                it.firstName.isNullOrEmpty() -> {
                    if (it.lastName.isNullOrEmpty()) {
                        it.username
                    } else {
                        it.lastName
                    }
                }
                it.lastName.isNullOrEmpty() -> it.firstName
                else -> getString(R.string.combine_two_words, it.firstName, it.lastName)
            }

            profileName.text = nameText
            profileUser.text = getString(R.string.prison, it.username)

            avatarURL = it.logoUrl ?: ""
        } ?: run {
            profileName.text = contact.contactName

            val userName =
                if (contact.displayName.isEmpty()) contact.contactName else contact.displayName
            profileUser.text = getString(R.string.prison, userName)
        }

        // The image and the MeOnMap lookup always use contactName, whether or not a user is
        // attached.
        loadProfileImage(contactName, avatarURL)
        findMeOnMapByName(contactName)
    }

    /**
     * Same name rule as setupViewByContact; the handle is written as # plus the username, not
     * through the string resource.
     */
    private fun setupViewByUser(usr: User) {
        profileName.text = when {
            usr.firstName.isNullOrEmpty() -> {
                if (usr.lastName.isNullOrEmpty()) {
                    usr.username
                } else {
                    usr.lastName
                }
            }
            usr.lastName.isNullOrEmpty() -> usr.firstName
            else -> getString(R.string.combine_two_words, usr.firstName, usr.lastName)
        }

        profileUser.text = "#${usr.username}"
        loadProfileImage(usr.username, usr.logoUrl ?: "")
    }

    /**
     * The first character of username becomes the initials text. The listener shows the initials
     * when the image fails and hides them when it loads, and both callbacks return false so Glide
     * still applies its own result to the target.
     */
    private fun loadProfileImage(username: String, avatarURL: String) {
        val ctx = context ?: return
        if (username.isNotEmpty()) {
            initials.text = username[0].toString()
        }

        val glideListener: RequestListener<Drawable> = object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                android.util.Log.e(
                    Constants.GLOBAL_TAG,
                    "$className.loadProfileImage [Glide Error]"
                )
                initials.visibility = View.VISIBLE

                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                initials.visibility = View.INVISIBLE

                return false
            }
        }
        val options = RequestOptions.circleCropTransform()
            .placeholder(Utils.generateOvalDrawable(username))
            .diskCacheStrategy(DiskCacheStrategy.ALL)

        Glide.with(ctx).load(avatarURL).apply(options).listener(glideListener)
            .into(profileImage)
    }

    /**
     * Resolves the resource id and passes the text to the string version.
     */
    private fun showInfoMessage(msg: Int) {
        val msgStr = getString(msg)
        showInfoMessage(msgStr)
    }

    /**
     * Always stops progress, even when no snackbar can be shown because the view is gone; many
     * failure paths rely on this to end the loading state.
     */
    private fun showInfoMessage(msg: String) {
        setProgressRunning(false)

        val v = view ?: return
        Snackbar.make(
            v,
            msg,
            Snackbar.LENGTH_LONG
        ).show()
    }
}
