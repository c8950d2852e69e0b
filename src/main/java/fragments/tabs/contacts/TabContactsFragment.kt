/*
 * Shows the user's stored contacts in a searchable list and keeps them in step with the server.
 * onCreateView wires the views and broadcast receiver, resolves contactDao, then starts the Room
 * query stream and decides whether a sync is needed. Search edits, add-contact results and
 * receiver actions (delete, invite, accept or reject friend requests, favourite) change rows
 * through the DAO or the server and often end by calling syncContacts. syncContacts runs
 * syncContacts1 inside an Observable, reconciling stored rows with the server list and resolving
 * unknown names to users. State shared across these paths is the sync flag, the disposables
 * collection emptied in onDestroy, and newlyAddedContact, which is handed from onActivityResult to
 * the next list update.
 */
package fragments.tabs.contacts

import activities.AddContactActivity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.EmptyResultSetException

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import contracts.database.ContactDao
import contracts.requests.MyArea

import entities.Log
import entities.data.common.Contact
import entities.data.common.Invite
import entities.data.common.User
import entities.data.friends.FriendInvitation
import entities.vm.ContactPresenter

import fragments.bottom.contracts.SupportBottomSheet
import fragments.profile.ProfileContactBottomFragment
import fragments.tabs.CommunicationFragment
import fragments.tabs.PushedToBottomDrawer
import fragments.tabs.TabBaseFragment

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

import java.io.IOException
import java.net.UnknownHostException
import java.util.Locale
import java.util.NoSuchElementException

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import utils.DBManager
import utils.Preference
import utils.Repository
import utils.RxHelper
import utils.Utils
import utils.interceptors.ResellerInterceptor

class TabContactsFragment : TabBaseFragment(), TextView.OnEditorActionListener, TextWatcher {

    /**
     * Used only to debounce search reloads; onTextChanged and onDestroy cancel pending work
     * through the same runnable instance, which removeCallbacks needs.
     */
    private val handler = Handler()

    /**
     * Reloads the list with whatever search text is current when it finally runs, not the text at
     * the moment it was posted.
     */
    private val runnable = Runnable { loadDataSource() }

    private var recyclerView: RecyclerView? = null

    /**
     * Assigned in onCreateView before needForSyncCheck reads it, so that order must be kept.
     */
    private lateinit var viewModel: ContactsViewModel

    /**
     * Stays null until onCreateView resolves it; most methods that need it return early or show an
     * error message while it is null.
     */
    internal var contactDao: ContactDao? = null

    private var adapter: Adapter? = null

    /**
     * Holds the one-shot request and DAO subscriptions; they are all disposed in onDestroy, and
     * RxJava disposes anything added afterwards straight away.
     */
    internal val disposables = CompositeDisposable()

    internal var search: TextInputEditText? = null

    /**
     * True from the start of a sync run until the follow-up user request after it finishes or the
     * run fails, so calls to syncContacts in between are dropped.
     */
    private var sync = false

    /**
     * Set by onActivityResult and read once by the next onDataSourceChanged, which scrolls to the
     * contact with this exact name.
     */
    private var newlyAddedContact: String? = null

    /**
     * The single live query subscription; loadDataSource replaces it so only one query stream
     * feeds the adapter at a time.
     */
    private var disposable: Disposable? = null

    private val requestCodeAddContact = 1

    private var cleanSearch: View? = null

    /**
     * The receiver, click handlers, adapter and DAO are set up here, and the first query plus the
     * sync check run last, once contactDao is in place.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If the base class gives no view, nothing is registered and the fragment shows nothing.
        val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        viewModel = ViewModelProviders.of(this).get(ContactsViewModel::class.java)
        val intentFilter = IntentFilter()
        intentFilter.addAction("deleteContact")
        intentFilter.addAction("syncContacts")
        intentFilter.addAction("sendInvitation")
        intentFilter.addAction("cancelSendingInvitation")
        intentFilter.addAction("acceptFriendRequests")
        intentFilter.addAction("rejectFriendRequests")
        intentFilter.addAction("addFavourite")
        // From API 33 the receiver is registered as not exported, so only broadcasts sent from
        // inside the app reach it; older versions take no flag. It is unregistered in onDestroy.
        if (android.os.Build.VERSION.SDK_INT >= 33) view.context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED) else view.context.registerReceiver(receiver, intentFilter)
        view.findViewById<View>(R.id.image_add_connection).setOnClickListener {
            val context = it.context
            val intent = Intent(context, AddContactActivity::class.java)
            // The chosen user comes back in onActivityResult under this request code.
            startActivityForResult(intent, requestCodeAddContact)
        }
        search = view.findViewById(R.id.search)
        recyclerView = view.findViewById(R.id.recyclerView)
        search?.addTextChangedListener(this)
        search?.setOnEditorActionListener(this)
        cleanSearch = view.findViewById(net.talrolor.calldoctors.R.id.cleanSearch)
        // Hidden at first because the field starts empty; onTextChanged shows it whenever there is
        // text.
        cleanSearch?.visibility = View.INVISIBLE
        // Clearing the text fires onTextChanged, which hides this button and schedules a debounced
        // reload of the unfiltered list.
        cleanSearch?.setOnClickListener { search?.setText(null) }
        // The subject is handed to the adapter, and each Contact emitted on it goes to
        // onContactSelected; the subscription lives in disposables.
        val subject = PublishSubject.create<Contact>()
        val onContactSelectedDisposable = subject.subscribe(::onContactSelected, ::onContactSelectedError)
        disposables.add(onContactSelectedDisposable)
        val adapter = Adapter(subject)
        this.adapter = adapter
        recyclerView?.also {
            it.adapter = adapter
            it.layoutManager = LinearLayoutManager(view.context)
            it.requestFocus()
        }
        // The database instance comes from the application context; if the activity is gone,
        // contactDao stays null and loadDataSource does nothing.
        activity?.applicationContext?.let {
            contactDao = DBManager.Root.getInstance(it).contactDao
        }
        // Must follow the contactDao assignment, since loadDataSource returns at once while it is
        // null.
        loadDataSource()
        needForSyncCheck(savedInstanceState)
        return view
    }

    /**
     * Restarts the DAO query with the current search text. When the search field is missing, an
     * empty string is passed.
     */
    private fun loadDataSource() {
        val contactDao = contactDao ?: return
        val searchQuery = search?.text?.toString() ?: ""
        // Drops the earlier query stream before subscribing so that an older, differently filtered
        // result can't overwrite the list.
        disposable?.dispose()
        disposable = contactDao.load(searchQuery)
            .compose(RxHelper<List<Contact>>().observableTransformer())
            .subscribe(::onDataSourceChanged, ::onDataSourceError)
    }

    /**
     * Picks the placeholder, marks lead rows, scrolls to a newly added contact and hands the
     * presenters to the adapter.
     */
    private fun onDataSourceChanged(dataSource: List<Contact>) {
        println("ContactsJob onDataSourceChanged")
        // An empty result shows "no records" when the search box is empty and "no matches" when
        // text is typed.
        if (dataSource.isEmpty()) {
            val noTextEntered = search?.text.isNullOrEmpty()
            if (noTextEntered) {
                showNoRecords()
            } else {
                showNoMatches()
            }
        } else {
            showContent()
        }
        val list = dataSource.map { ContactPresenter(it) }
        val leadsFinder = { pair: Pair<ContactPresenter, Char> -> pair.second }
        // Among non-favourite contacts, the first one for each lower-cased first letter becomes a
        // lead, following the order the DAO returns. For anna, Adam, bob the keys are a, a, b, so
        // anna and bob are leads and Adam is not.
        list
            .filter { !it.contact.favorite }
            .map { Pair(it, it.contact.contactName!!.toLowerCase(Locale.ROOT).first()) }
            .distinctBy(leadsFinder)
            .forEach { it.first.isLead = true }
        val addedContact = newlyAddedContact
        if (addedContact != null) {
            // Cleared before the search, so the scroll is tried only once even when the name is
            // not in this result.
            newlyAddedContact = null
            println("ContactsJob newlyAddedContact = $addedContact")
            val position = list.indexOfFirst { it.contact.contactName == addedContact }
            if (position != -1) {
                println("ContactsJob newlyAddedContact position = $position")
                val layoutManager = recyclerView?.layoutManager as LinearLayoutManager
                // Puts the row 30 pixels below the top edge of the list instead of flush with it.
                layoutManager.scrollToPositionWithOffset(position, 30)
            }
        }
        adapter?.submitList(list)
        // Sent on every emission of the query, including reloads caused by typing, not only after
        // a sync.
        context?.let { context -> context.sendBroadcast(Intent("onSyncContactsSuccess")) }
    }

    /**
     * The error ends this query stream, so the list keeps its last content until loadDataSource
     * subscribes again.
     */
    private fun onDataSourceError(error: Throwable) {
        error.printStackTrace()
        Log.sendErrorLog(error)
    }

    /**
     * Returns when state is restored, so a recreated fragment does not repeat the check. After
     * sign-in the sync runs right away (after adding the inviting friend when an Invite was
     * passed); otherwise it runs only when the server's contacts hash differs from the stored one.
     */
    private fun needForSyncCheck(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            return
        }
        if (arguments?.getBoolean("justSigned", false) == true) {
            val additionalInfo = arguments?.getParcelable<Parcelable>("additional")
            when (additionalInfo) {
                is Invite -> viewModel.addFriend(::addFriendCallback, additionalInfo)
                else -> syncContacts()
            }
            return
        }
        // Syncs only when the server reports a different contacts hash than the stored one
        fun checkContactsHash(user: User) {
            val context = context ?: return
            if (Preference.getContactsHash(context) != user.contactsHash) {
                syncContacts()
            }
        }
        // A failed user request is only printed, and no sync starts.
        requestUserInfo({ checkContactsHash(it) }, { it.printStackTrace() })
    }

    /**
     * Shows the outcome, then always syncs, so the contact list is refreshed whether or not adding
     * the friend worked.
     */
    private fun addFriendCallback(result: Boolean) {
        if (result) {
            showMessage(R.string.friend_successfully_added)
        } else {
            showMessage(R.string.error_adding_friend)
        }
        syncContacts()
    }

    /**
     * Fetches the signed-in user by the stored username, with the JSON body {"name": username}.
     * With no context or no stored username, neither callback runs.
     */
    private fun requestUserInfo(onSuccess: (user: User) -> Unit, onError: (Throwable) -> Unit) {
        val context = context ?: return
        val username = Preference.getUsername(context) ?: return
        val json = Gson().toJson(mapOf("name" to username))
        val body = RequestBody.create(MediaType.parse("application/json"), json)
        val disposable = Repository.MyArea.getInstance().getUserByNameOverSingle(body)
            .compose(RxHelper<User>().singleTransformer())
            .subscribe({ onSuccess(it) }, { onError(it) })
        disposables.add(disposable)
    }

    /**
     * The flag is set before subscribing and is cleared only by onSyncError or by the user request
     * started in onSyncSuccess. The work itself runs when the Observable is subscribed, composed
     * through RxHelper's transformer.
     */
    internal fun syncContacts() {
        if (sync) return
        sync = true
        val disposable = Observable
            .create<Long> { syncContacts1(it) }
            .compose(RxHelper<Long>().observableTransformer())
            .subscribe(::onSyncNext, ::onSyncError, ::onSyncSuccess)
        disposables.add(disposable)
    }

    private fun onSyncNext(next: Long) {
        println(next)
    }

    /**
     * A message is shown only while the fragment is resumed: a no-network text for
     * UnknownHostException and a general sync error for anything else.
     */
    private fun onSyncError(error: Throwable) {
        error.printStackTrace()
        if (isResumed) {
            if (error is UnknownHostException) {
                showMessage(R.string.no_network_connection, search)
            } else {
                showMessage(R.string.sync_contacts_error, search)
            }
        }
        context?.run {
            Preference.setContactsHash(this, null)
        }
        sync = false
    }

    /**
     * The sync flag stays set until this user request returns, so a new sync can't start between
     * the end of the run and the saving of the server's hash.
     */
    private fun onSyncSuccess() {
        val onSuccess: (User) -> Unit = { user ->
            context?.run {
                Preference.setContactsHash(this, user.contactsHash)
            }
            println("ContactsJob user.contactsHash=${user.contactsHash}")
            sync = false
        }
        requestUserInfo(onSuccess) {
            it.printStackTrace()
            println("ContactsJob save = null")
            context?.run {
                Preference.setContactsHash(this, null)
            }
            sync = false
        }
    }

    /**
     * Reconciles stored contacts with the server in blocking steps: fetch the remote list, seed an
     * empty store, settle names found on only one side, settle names found on both, then resolve
     * contacts with no user in chunks of 50. Anything thrown in this body is caught by
     * Observable.create and reaches onSyncError.
     */
    private fun syncContacts1(emitter: ObservableEmitter<Long>) {
        val authToken = Preference.getAccessToken(requireContext())

        // Contacts kept on the server for the signed-in user
        fun contactsFetcher(): List<Contact> {
            // execute() blocks the calling thread. A response with no body throws, which ends the
            // whole run as an error.
            val response = Repository.MyArea.getInstance().getContactsOverCall("appnettoken $authToken").execute()
            return response.body() ?: throw IOException("Remote contacts are not available")
        }

        val remoteContacts = contactsFetcher()

        // Sends one stored contact to the server and saves it again once accepted
        fun contactUploader(contact: Contact, myArea: MyArea, user: User, contactDao: ContactDao): Boolean {
            val contactJson = JsonObject()
            contactJson.addProperty("contactname", contact.contactName)
            contactJson.addProperty("updatedOn", contact.updatedOn)
            contactJson.addProperty("deleted", contact.deleted)
            contactJson.addProperty("favorite", contact.favorite)
            val jsonArray = JsonArray()
            jsonArray.add(contactJson)
            val json = JsonObject()
            json.addProperty("id", user.id)
            json.add("contacts", jsonArray)
            val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
            val response = myArea.updateContactsOverCall("appnettoken $authToken", body).execute()
            if (!response.isSuccessful) {
                return false
            }
            // Writes back the same contact object; at least one changed row counts as success.
            return contactDao.update(contact) >= 1
        }

        val contactDao = contactDao!!
        var dataSource = contactDao.load()
        // The user's id goes into every upload body, so a missing user ends the run with an error
        // before any change.
        val user = Preference.getUser(requireContext()) ?: run {
            if (!emitter.isDisposed) emitter.onError(IllegalStateException("User is not available"))
            return
        }
        // A separate Retrofit instance with ResellerInterceptor is built on each run for uploads
        // and user lookups, while the remote contact list above comes through Repository.
        val client = OkHttpClient().newBuilder()
            .addInterceptor(ResellerInterceptor())
            .build()
        val myArea = Retrofit.Builder()
            .baseUrl("https://api.example/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(MyArea::class.java)
        // Starts true and can only become false, because each later step is combined with AND; any
        // single failed step turns the whole run into an error.
        var syncSuccess = true
        // First-run seeding: with 0 stored and 5 remote contacts, all 5 are inserted, and success
        // needs 5 returned ids. The store is then reloaded, so each seeded name later forms a pair
        // with its remote copy.
        if (dataSource.isEmpty() && remoteContacts.isNotEmpty()) {
            val result = contactDao.insert(remoteContacts)
            syncSuccess = result.size == remoteContacts.size
            println("ContactsJob looks like first start syncSuccess = $syncSuccess")
            dataSource = contactDao.load()
        }
        // Stored contacts are paired with true, contacts from the server with false
        val groupedBy = dataSource
            .map { Pair(it, true) }
            .plus(remoteContacts.map { Pair(it, false) })
            .groupBy { it.first.contactName!!.toLowerCase(Locale.ROOT) }
        // Groups with one member are names held on only one side. A stored name missing from the
        // server list is deleted when known and uploaded when not; a server name missing locally
        // is inserted. Keys are lower-cased, so Bob and bob land in one group.
        groupedBy.filterValues { values ->
            values.size == 1
        }.let { uniqueContacts ->
            for (entry in uniqueContacts.entries) {
                for (value in entry.value) {
                    val contact = value.first
                    if (value.second) {
                        println("ContactsJob unique local contact ${contact.contactName}")
                        if (contact.known) {
                            println("ContactsJob ${contact.contactName} is known")
                            val result = contactDao.delete(contact.contactName!!)
                            println("ContactsJob ${contact.contactName} delete=${result == 1}")
                            // Deleting by name must remove exactly one row; zero or several count
                            // as failure.
                            if (result != 1) {
                                syncSuccess = false
                            }
                        } else {
                            println("ContactsJob ${contact.contactName} is not known")
                            val result = contactUploader(contact, myArea, user, contactDao)
                            println("ContactsJob ${contact.contactName} sync result = $result")
                            syncSuccess = syncSuccess && result
                        }
                    } else {
                        // A returned row id below 1 counts as a failed insert.
                        val result = contactDao.insert(contact)
                        println("ContactsJob unique remote result=${result < 1L} for ${contact.contactName} displayName=${contact.displayName}")
                        syncSuccess = syncSuccess && result >= 1L
                    }
                }
            }
        }
        // Falls back to requireContext when the activity is gone, so the call list is still read.
        val callDao =
            activity?.applicationContext?.let {
                DBManager.Root.getInstance(it).callDao
            } ?: DBManager.Root.getInstance(requireContext()).callDao
        // Loaded once for the run and filtered per contact in the lookup pass below.
        val calls = callDao.loadAll()
        // Groups of two are names held on both sides. Groups of three or more, such as two stored
        // names differing only in case plus one server name, match neither filter and are left as
        // they are.
        groupedBy.filterValues { values ->
            values.size == 2
        }.let { commonContacts ->
            for (entry in commonContacts.entries) {
                // Sorting by the Boolean puts false before true, so index 0 is always the server
                // copy and index 1 the stored copy.
                val sortedValues = entry.value.sortedBy { it.second }
                val remoteContact = sortedValues[0].first
                val localContact = sortedValues[1].first
                // The side with the larger updated value wins; equal values leave both copies
                // untouched.
                if (localContact.updated > remoteContact.updated) {
                    val result = contactUploader(localContact, myArea, user, contactDao)
                    println("ContactsJob common local result=${result} for ${localContact.contactName}")
                    println("ContactsJob localContact displayName=${localContact.displayName}")
                    syncSuccess = syncSuccess && result
                } else if (localContact.updated < remoteContact.updated) {
                    // The server copy wins: its fields are copied in, and user and known are reset
                    // so the lookup pass below resolves this contact again.
                    localContact.displayName = remoteContact.displayName
                    localContact.updatedOn = remoteContact.updatedOn
                    localContact.favorite = remoteContact.favorite
                    localContact.deleted = remoteContact.deleted
                    localContact.invited = false
                    localContact.user = null
                    localContact.known = false
                    val result = contactDao.update(localContact)
                    println("ContactsJob common remote result=${result} for ${remoteContact.contactName}")
                    println("ContactsJob remoteContact displayName=${remoteContact.displayName}")
                    syncSuccess = syncSuccess && result >= 1
                }
            }
        }
        // Reloads after the changes above and keeps contacts with no user that are not yet known.
        // With 120 such contacts the chunks hold 50, 50 and 20, and each chunk is written in one
        // batch.
        contactDao.load()
            .filter {
                it.user == null
            }
            .filter {
                !it.known
            }
            .chunked(50)
            .forEach { contacts ->
                val users = mutableListOf<Contact>()
                for (contact in contacts) {
                    println("ContactsJob newest for ${contact.contactName}")
                    val json = Gson().toJson(mapOf("name" to contact.contactName))
                    val body = RequestBody.create(MediaType.parse("application/json"), json)
                    // A network failure skips only this contact; it stays unknown, is retried on
                    // the next run and does not fail the sync.
                    val response = try {
                        myArea.getUserByNameOverCall("appnettoken $authToken", body).execute()
                    } catch (error: IOException) {
                        println("ContactsJob username=${contact.contactName} error=${error}")
                        continue
                    }
                    // Calls are matched by exact username, with no case folding.
                    val contactCalls = calls.filter { it.username == contact.contactName }
                    val remoteUser = response.body()
                    if (remoteUser != null) {
                        println("ContactsJob newest user=${remoteUser.username} known=true")
                        contact.user = remoteUser
                        contact.known = true
                        users.add(contact)
                        println("ContactsJob newest user=${remoteUser.username} known=true")
                    } else {
                        val errorBody = response.errorBody()?.string()
                        // Error code 102 means no user with this name exists
                        val userNotExists = try {
                            val map: HashMap<String, Any> =
                                Gson().fromJson(errorBody, object : TypeToken<HashMap<String, Any>>() {}.type)
                            // Gson reads JSON numbers into a Map<String, Any> as Double, so the
                            // code is compared with 102.0.
                            map["errorcode"] == 102.0
                        } catch (e: Exception) {
                            e.printStackTrace()
                            false
                        }
                        // Names that don't exist are marked known with no user, so later runs stop
                        // looking them up; other error responses leave the contact to be tried
                        // again.
                        if (userNotExists) {
                            contact.known = true
                            users.add(contact)
                        }
                        println("ContactsJob remoteContact is null for ${contact.contactName}")
                    }
                    // Runs for found and not-found names alike, so a failed lookup sets user to
                    // null on the matching calls.
                    contactCalls.forEach { call -> call.user = remoteUser }
                    if (contactCalls.isNotEmpty()) {
                        println("ContactsJob calls update result=${callDao.update(contactCalls)}")
                    }
                }
                // The chunk counts as successful only when every resolved contact gets back an id.
                val inserted = contactDao.insert(users)
                syncSuccess = syncSuccess && inserted.size == users.size
                println("Chunk of ${users.size} is $syncSuccess")
            }
        println("ContactsJob syncSuccess=$syncSuccess")
        // Completing a disposed emitter is skipped, since its subscriber is already gone. A sync
        // with any failed step ends with an error, so the stored hash is cleared and it is retried.
        if (!emitter.isDisposed) {
            if (syncSuccess) emitter.onComplete() else emitter.onError(IOException("Contacts sync failed"))
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * Each keystroke cancels the pending reload and posts a new one. Typing "ab" within 300 ms
     * runs a single query, 300 ms after the b.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, 300)
        if (s.isNullOrEmpty()) cleanSearch?.visibility = View.INVISIBLE else cleanSearch?.visibility = View.VISIBLE
    }

    override fun afterTextChanged(s: Editable?) {}

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Done and Next both close the keyboard. Returning false lets the field's default handling
        // still run.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            hideKeyboard()
        }
        return false
    }

    /**
     * Also clears focus from the search field, so it stops holding the cursor after the keyboard
     * closes.
     */
    private fun hideKeyboard() {
        val context = context ?: return
        val view = search ?: return
        val inputMethodManager = ContextCompat.getSystemService(context, InputMethodManager::class.java)
        inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
        view.clearFocus()
    }

    /**
     * Looks the name up on the server and adds the returned user. Any failure still adds a
     * contact, built from a User holding only the username. The access token is only checked to be
     * present.
     */
    private fun findUser(username: String) {
        val context = context
        if (context == null) {
            showMessage(R.string.can_not_add_contact, search)
            return
        }
        val accessToken = Preference.getAccessToken(context)
        if (accessToken == null) {
            showMessage(R.string.can_not_add_contact, search)
            return
        }
        val json = Gson().toJson(mapOf("name" to username))
        val body = RequestBody.create(MediaType.parse("application/json"), json)
        val disposable = Repository.MyArea.getInstance().getUserByNameOverSingle(body)
            .compose(RxHelper<User>().singleTransformer())
            .subscribe({ addContact(it) }) {
                val user = User(
                    username = username
                )
                addContact(user, false)
            }
        disposables.add(disposable)
    }

    /**
     * Reads the "user" extra and shows an error when it is missing.
     */
    private fun addContact(intent: Intent, favourite: Boolean = false) {
        val user = intent.getParcelableExtra<User>("user")
        if (user == null) {
            showMessage(R.string.can_not_add_contact, search)
            return
        }
        addContact(user, favourite)
    }

    private fun addFavourite(intent: Intent) {
        addContact(intent, true)
    }

    /**
     * Checks the context, the username, the stored own username and the DAO, then looks up the
     * stored row. An existing row goes to getContactSuccess; a missing row raises
     * EmptyResultSetException, which getContactError turns into an insert.
     */
    private fun addContact(user: User, favourite: Boolean = false) {
        val context = context
        if (context == null) {
            showMessage(R.string.can_not_add_contact, search)
            return
        }
        if (user.username.isNullOrEmpty()) {
            showMessage(R.string.can_not_add_contact, search)
            return
        }
        val username = Preference.getUsername(context)
        if (username.isNullOrEmpty()) {
            showMessage(R.string.can_not_add_contact, search)
            return
        }
        val contactDao = contactDao
        if (contactDao == null) {
            showMessage(R.string.can_not_add_contact, search)
            return
        }
        val disposable = contactDao.loadAsync(user.username)
            .compose(RxHelper<Contact>().singleTransformer())
            .subscribe({ getContactSuccess(it, favourite) }, { getContactError(it, user, favourite) })
        disposables.add(disposable)
    }

    /**
     * A deleted row is restored with its favourite flag kept, even when favourite was requested. A
     * live row is only marked favourite when asked; otherwise the user is told it already exists.
     */
    private fun getContactSuccess(contact: Contact, favourite: Boolean = false) {
        fun successCallback(deleted: Boolean, favorite: Boolean, contact: Contact) {
            val contactDao = contactDao ?: return
            // Each accepted change gets a fresh updatedOn stamp before the row is written.
            contact.updatedOn = Utils.updatedValueForContactField()
            contact.deleted = deleted
            contact.favorite = favorite
            val disposable = contactDao.updateAsync(contact)
                .compose(RxHelper<Int>().singleTransformer())
                .subscribe({ addContactSuccess(it.toLong()) }, ::addContactError)
            disposables.add(disposable)
        }
        if (contact.deleted) {
            successCallback(false, contact.favorite, contact)
        } else {
            if (favourite) {
                successCallback(contact.deleted, true, contact)
            } else {
                val text = getString(R.string.this_contact_has_already_been_added, contact.contactName)
                showMessage(text, search)
            }
        }
    }

    /**
     * Only EmptyResultSetException, meaning no stored row, leads to an insert; contactName and
     * displayName both take the username.
     */
    private fun getContactError(error: Throwable, user: User, favourite: Boolean = false) {
        if (error is EmptyResultSetException) {
            val contactDao = contactDao
            if (contactDao == null) {
                showMessage(R.string.can_not_add_contact, search)
                return
            }
            val disposable = contactDao.insertAsync(
                Contact(
                    contactName = user.username,
                    displayName = user.username,
                    updatedOn = Utils.updatedValueForContactField(),
                    favorite = favourite,
                    user = user
                )
            )
                .compose(RxHelper<Long>().singleTransformer())
                .subscribe(::addContactSuccess, ::addContactError)
            disposables.add(disposable)
        } else {
            error.printStackTrace()
            showMessage(R.string.can_not_add_contact, search)
        }
    }

    /**
     * Takes an insert row id or an update row count widened to Long; above 0 means saved, and a
     * sync follows to send the change to the server.
     */
    internal fun addContactSuccess(it: Long) {
        if (it > 0) {
            showMessage(R.string.contact_successfully_added, search)
            syncContacts()
        } else {
            showMessage(R.string.can_not_add_contact, search)
        }
    }

    private fun addContactError(error: Throwable) {
        error.printStackTrace()
        showMessage(R.string.can_not_add_contact, search)
    }

    /**
     * Deletion is a soft delete: the row is loaded, flagged deleted and stamped, and a sync then
     * runs from markAsDeletedSuccess.
     */
    private fun deleteContact(intent: Intent) {
        val contactDao = contactDao
        if (contactDao == null) {
            showMessage(R.string.can_not_delete_contact, search)
            return
        }
        val contactName = intent.getStringExtra("contactName")
        if (contactName == null) {
            showMessage(R.string.can_not_delete_contact, search)
            return
        }
        val disposable = contactDao.loadAsync(contactName)
            .compose(RxHelper<Contact>().singleTransformer())
            .subscribe(::contactForMarkAsDeletedSuccess, ::contactForMarkAsDeletedError)
        disposables.add(disposable)
    }

    /**
     * A missing row gets its own "not found on your list" message; every other error shows the
     * general delete error.
     */
    private fun contactForMarkAsDeletedError(error: Throwable) {
        if (error is EmptyResultSetException) {
            showMessage(R.string.this_contact_was_not_found_on_your_list, search)
        } else {
            error.printStackTrace()
            showMessage(R.string.can_not_delete_contact, search)
        }
    }

    private fun contactForMarkAsDeletedSuccess(contact: Contact) {
        val contactDao = contactDao
        if (contactDao == null) {
            showMessage(R.string.can_not_delete_contact, search)
            return
        }
        contact.updatedOn = Utils.updatedValueForContactField()
        contact.deleted = true
        val disposable = contactDao.updateAsync(contact)
            .compose(RxHelper<Int>().singleTransformer())
            .subscribe(::markAsDeletedSuccess, ::markAsDeletedError)
        disposables.add(disposable)
    }

    private fun markAsDeletedError(error: Throwable) {
        error.printStackTrace()
        showMessage(R.string.can_not_delete_contact, search)
    }

    /**
     * When the topmost fragment is a PushedToBottomDrawer it is popped first. Success then needs
     * exactly one updated row.
     */
    private fun markAsDeletedSuccess(result: Int) {
        val fragmentManager = fragmentManager
        val lastAddedFragment = fragmentManager?.fragments?.last()
        if (lastAddedFragment is PushedToBottomDrawer) {
            fragmentManager?.popBackStack()
        }
        if (result == 1) {
            showMessage(R.string.contact_successfully_deleted, search)
            syncContacts()
        } else {
            showMessage(R.string.can_not_delete_contact, search)
        }
    }

    /**
     * newlyAddedContact is set before any lookup so the next list update scrolls to the contact. A
     * known returned user is added directly; an unknown one, or a bare username, is first looked
     * up through findUser.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodeAddContact && resultCode == Activity.RESULT_OK) {
            val user = data?.getParcelableExtra<User>("keyUser")
            val userIsKnown = data?.getBooleanExtra("keyIsKnown", false) ?: false
            val username = user?.username ?: data?.getStringExtra("keyUsername")
            newlyAddedContact = username
            if (user == null) {
                val contactUsername = data?.getStringExtra("keyUsername")
                if (contactUsername.isNullOrEmpty()) {
                    showMessage(R.string.can_not_add_contact, search)
                } else {
                    findUser(contactUsername)
                }
            } else {
                if (userIsKnown) {
                    addContact(user)
                } else {
                    findUser(user.username)
                }
            }
        }
    }

    /**
     * Routes each registered action to its handler; other actions and null intents are ignored.
     */
    private val receiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            val action = intent.action
            when (action) {
                "deleteContact" -> deleteContact(intent)
                "syncContacts" -> syncContacts()
                "sendInvitation" -> makeInvited(intent)
                "cancelSendingInvitation" -> deleteFriendInvitation(intent)
                "acceptFriendRequests" -> acceptContactWithInvitation(intent)
                "rejectFriendRequests" -> cancelFriendInvitation(intent)
                "addFavourite" -> addFavourite(intent)
            }
        }
    }

    /**
     * The stored invited flag is set before the server invite is sent, and it stays set when the
     * invite request fails.
     */
    private fun makeInvited(intent: Intent) {
        val contactDao = contactDao ?: return
        val invitedContact = intent.getParcelableExtra<Contact>("contact")!!
        invitedContact.updatedOn = Utils.updatedValueForContactField()
        invitedContact.invited = true
        val disposable = contactDao.updateAsync(invitedContact)
            .compose(RxHelper<Int>().singleTransformer())
            .subscribe({ inviteFriend(invitedContact) }, ::onErrorInvitingFriend)
        disposables.add(disposable)
    }

    /**
     * Reverses the invited flag on the stored row; the only caller is deleteInvitationError.
     */
    private fun cancelInvited(contactName: String) {
        val contactDao = contactDao ?: return
        val disposable = contactDao.loadAsync(contactName)
            .compose(RxHelper<Contact>().singleTransformer())
            .subscribe(::onContactFoundCancelInvited) {
                it.printStackTrace()
            }
        disposables.add(disposable)
    }

    private fun onContactFoundCancelInvited(it: Contact) {
        val contactDao = contactDao ?: return
        it.invited = false
        val disposable = contactDao.updateAsync(it)
            .compose(RxHelper<Int>().singleTransformer())
            .subscribe({}) { error ->
                error.printStackTrace()
            }
        disposables.add(disposable)
    }

    /**
     * A successful cancel changes nothing locally; only a NoSuchElementException clears the
     * invited flag, and other errors are logged and reported.
     */
    private fun deleteFriendInvitation(intent: Intent) {
        val invitation: FriendInvitation = intent.getParcelableExtra("invitation")
        val contactName = intent.getStringExtra("contactName")
        val jsonObject = JsonObject()
        jsonObject.addProperty("code", invitation.code)
        val requestBody =
            RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
        val disposable = Repository.MyArea.getInstance().deleteInvitation(requestBody)
            .compose(RxHelper<String>().singleTransformer())
            .subscribe({}, { deleteInvitationError(it, contactName!!) })
        disposables.add(disposable)
    }

    /**
     * Runs a three-step chain: a local update, a server upload in onContactChangedFavorite, then a
     * second local write in onFavoriteSuccess. The error handler is picked by direction, setting
     * or removing.
     */
    private fun changeFavorites(contact: Contact, makeFavorite: Boolean) {
        val contactDao = contactDao ?: return
        contact.updatedOn = Utils.updatedValueForContactField()
        contact.favorite = makeFavorite
        val callback = if (makeFavorite) ::onErrorSettingFavorite else ::onErrorRemovingFavorite
        val disposable = contactDao.updateAsync(contact)
            .compose(RxHelper<Int>().singleTransformer())
            .subscribe({ onContactChangedFavorite(contact, makeFavorite) }, { callback(it) })
        disposables.add(disposable)
    }

    /**
     * Unlike contactUploader, this body carries no deleted field, only the name, stamp and
     * favourite flag.
     */
    private fun onContactChangedFavorite(contact: Contact, makeFavorite: Boolean) {
        val user = Preference.getUser(requireContext()) ?: return
        val contactJson = JsonObject()
        contactJson.addProperty("contactname", contact.contactName)
        contactJson.addProperty("updatedOn", contact.updatedOn)
        contactJson.addProperty("favorite", contact.favorite)
        val jsonArray = JsonArray()
        jsonArray.add(contactJson)
        val json = JsonObject()
        json.addProperty("id", user.id)
        json.add("contacts", jsonArray)
        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
        val callback = if (makeFavorite) ::onErrorSettingFavorite else ::onErrorRemovingFavorite
        val disposable = Repository.MyArea.getInstance().updateContactsOverSingle(body)
            .compose(RxHelper<List<User>>().singleTransformer())
            .subscribe({ onFavoriteSuccess(contact) }, { callback(it) })
        disposables.add(disposable)
    }

    private fun onFavoriteSuccess(contact: Contact) {
        val contactDao = contactDao ?: return
        val disposable = contactDao.updateAsync(contact)
            .compose(RxHelper<Int>().singleTransformer())
            .subscribe({ showMessage(R.string.friend_successfully_added, search) }, { showMessage(it, search) })
        disposables.add(disposable)
    }

    /**
     * Sends the contact's user id as touserid; on success only a snackbar is shown, and stored
     * data is not touched.
     */
    private fun inviteFriend(contact: Contact) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("touserid", contact.user?.id)
        val body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
        val disposable = Repository.MyArea.getInstance().inviteFriend(body)
            .compose(RxHelper<FriendInvitation>().singleTransformer())
            .subscribe({
                Snackbar.make(view as View, "Friend request has been sent", Snackbar.LENGTH_SHORT)
                    .show()
            }, ::onErrorInvitingFriend)
        disposables.add(disposable)
    }

    private fun onContactSelectedError(error: Throwable) {
        error.printStackTrace()
    }

    /**
     * The profile sheet gets only the contact id. It is shown only when the parent is a
     * CommunicationFragment; otherwise only the keyboard is hidden.
     */
    private fun onContactSelected(contact: Contact) {
        val contactBottomFragment = ProfileContactBottomFragment()
        val bundle = Bundle()
        bundle.putString("contactId", contact.id)
        contactBottomFragment.arguments = bundle
        hideKeyboard()
        val fragment = parentFragment
        if (fragment is CommunicationFragment) {
            fragment.showFragment(contactBottomFragment as SupportBottomSheet)
        }
    }

    /**
     * Needs both the invitation and the user extras; if either is missing, nothing happens.
     */
    private fun acceptContactWithInvitation(intent: Intent) {
        intent.getParcelableExtra<FriendInvitation>("invitation")?.let { invitation ->
            intent.getParcelableExtra<User>("user")?.let {
                acceptContactWithInvitation(invitation.code, it)
            }
        }
    }

    /**
     * The user's own name, compared without case, is refused. An existing favourite means already
     * friends; an existing non-favourite is made favourite and the code accepted; no stored row
     * leads to acceptAndAddContact.
     */
    private fun acceptContactWithInvitation(code: String, user: User) {
        val context = context ?: return
        val username = Preference.getUsername(context)
        if (user.username.equals(username, true)) {
            showMessage(R.string.you_cannot_add_yourself_in_contact_list)
            return
        }
        val contactDao = contactDao ?: return
        val disposable = contactDao.loadAsync(user.username)
            .compose(RxHelper<Contact>().singleTransformer())
            .subscribe({ contact ->
                if (contact.favorite) {
                    showMessage(R.string.you_are_already_friends)
                } else {
                    changeFavorites(contact, true)
                    acceptFriendInvitation(code)
                }
            }) {
                if (it is EmptyResultSetException) {
                    acceptAndAddContact(code, user)
                } else {
                    showMessage(it, search)
                }
            }
        disposables.add(disposable)
    }

    private fun acceptFriendInvitation(code: String) {
        val json = JsonObject()
        json.addProperty("code", code)
        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
        val disposable = Repository.MyArea.getInstance().acceptFriendRequest(body)
            .compose(RxHelper<String>().singleTransformer())
            .subscribe({}, { error ->
                error.printStackTrace()
                Log.sendErrorLog(error)
                showMessage(R.string.an_error_occurred_while_processing_the_request, search)
            })
        disposables.add(disposable)
    }

    /**
     * The server is updated first, then onAddedAfterInvitation inserts the contact locally. The
     * invitation code is accepted only after both steps succeed, and a sync follows.
     */
    private fun acceptAndAddContact(code: String, user: User) {
        val user1 = Preference.getUser(requireContext()) ?: return
        val contact = Contact(
            contactName = user.username,
            displayName = user.username,
            updatedOn = Utils.updatedValueForContactField(),
            favorite = true,
            user = user
        )
        val contactJson = JsonObject()
        contactJson.addProperty("contactname", contact.contactName)
        contactJson.addProperty("updatedOn", contact.updatedOn)
        contactJson.addProperty("deleted", contact.deleted)
        contactJson.addProperty("favorite", contact.favorite)
        val jsonArray = JsonArray()
        jsonArray.add(contactJson)
        val json = JsonObject()
        json.addProperty("id", user1.id)
        json.add("contacts", jsonArray)
        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
        val disposable = Repository.MyArea.getInstance().updateContactsOverSingle(body)
            .compose(RxHelper<List<User>>().singleTransformer())
            .subscribe({ onAddedAfterInvitation(code, contact) }, { showMessage(it, search) })
        disposables.add(disposable)
    }

    private fun onAddedAfterInvitation(code: String, contact: Contact) {
        val contactDao = contactDao ?: return
        val disposable = contactDao.insertAsync(contact)
            .compose(RxHelper<Long>().singleTransformer())
            .subscribe({
                showMessage(R.string.friend_successfully_added, search)
                acceptFriendInvitation(code)
                syncContacts()
            }, { showMessage(it, search) })
        disposables.add(disposable)
    }

    /**
     * Rejects the request on the server; success changes nothing locally.
     */
    private fun cancelFriendInvitation(intent: Intent) {
        val invitation: FriendInvitation = intent.getParcelableExtra("invitation")
        val jsonObject = JsonObject()
        jsonObject.addProperty("code", invitation.code)
        val body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
        val disposable = Repository.MyArea.getInstance().cancelFriendRequest(body)
            .compose(RxHelper<String>().singleTransformer())
            .subscribe({}, { error ->
                Log.sendErrorLog(error)
                showMessage(R.string.an_error_occurred_while_processing_the_request, search)
            })
        disposables.add(disposable)
    }

    private fun onErrorRemovingFavorite(error: Throwable) {
        Log.sendErrorLog(error)
        showMessage(R.string.an_error_occurred_while_processing_the_request, search)
    }

    private fun onErrorSettingFavorite(error: Throwable) {
        Log.sendErrorLog(error)
        showMessage(R.string.an_error_occurred_while_processing_the_request, search)
    }

    private fun onErrorInvitingFriend(error: Throwable) {
        Log.sendErrorLog(error)
        showMessage(R.string.an_error_occurred_while_processing_the_request, search)
    }

    /**
     * A NoSuchElementException leads only to clearing the stored invited flag for the contact;
     * anything else is logged and reported.
     */
    private fun deleteInvitationError(error: Throwable, contactName: String) {
        if (error is NoSuchElementException) {
            cancelInvited(contactName)
        } else {
            Log.sendErrorLog(error)
            showMessage(R.string.an_error_occurred_while_processing_the_request, search)
        }
    }

    /**
     * These overrides give the base tab its layout, placeholder texts, loading text and tab icon.
     */
    override fun getLayoutId() = R.layout.tab_contacts

    override fun getNoMatchesText() = R.string.no_contact_matches

    override fun getNoRecordsText() = R.string.no_contacts_yet

    override fun getLoadingText() = R.string.syncing_contacts

    override fun getTabUnselectedIcon() = R.drawable.contacts_icon_tab_unselected_contacts

    override fun getNestedScrollDefaultValue() = true

    /**
     * Unregisters the receiver, cancels any pending search reload and disposes the query and every
     * request, so no callback runs on a destroyed fragment.
     */
    override fun onDestroy() {
        context?.unregisterReceiver(receiver)
        handler.removeCallbacks(runnable)
        disposable?.dispose()
        disposables.dispose()
        super.onDestroy()
    }
}
