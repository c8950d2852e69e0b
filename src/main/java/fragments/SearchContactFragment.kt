/*
 * Debounces typing in a search field, fetches username suggestions for the query, then fetches
 * full user details for each suggestion and redraws the matching row as each one arrives. Rows
 * whose suggestion matches a locally stored contact name are flagged as added, and the row
 * matching the logged-in username is flagged as me. Row taps flow from the view holders through a
 * PublishSubject into onSelected. The screen then hands back a typed or suggested username, or a
 * full user, with setResult and finishes the activity. Every Rx subscription is held in one
 * CompositeDisposable that is disposed in onDestroy.
 */
package fragments

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import entities.Log
import entities.data.common.Suggestion
import entities.data.common.User
import entities.data.friends.FriendInvitation
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.net.UnknownHostException
import net.talrolor.xmap.R
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import utils.DBManager
import utils.Preference
import utils.Repository
import utils.RxHelper
import utils.Utils

class SearchContactFragment : BaseFragment(), TextWatcher {
    private lateinit var txtNoResults: MaterialTextView
    private lateinit var recyclerView: RecyclerView
    private val disposables = CompositeDisposable()
    /**
     * Number of skeleton rows shown while the query is empty.
     */
    private val placeholderCount = 5

    private var adapter: Adapter? = null
    private var cleanSearch: AppCompatImageView? = null
    private val handler = Handler()
    private lateinit var editText: EditText
    /**
     * Reposted by onTextChanged, so only the last edit within 500 ms triggers a suggestion
     * request.
     */
    private val runnable = Runnable { requestSuggestions() }
    /**
     * Stored contact names, compared with suggestion values ignoring case in syncLists; stays
     * empty until loadConnections succeeds.
     */
    private var connections = emptyList<String>()

    /**
     * One client shared by every per-suggestion user lookup in refresh.
     */
    private val okHttpClient = OkHttpClient()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_search_contact, container, false)
        txtNoResults = view.findViewById(R.id.txt_no_results)
        txtNoResults.visibility = View.INVISIBLE
        recyclerView = view.findViewById(R.id.recyclerView)
        view.findViewById<MaterialButton>(mlib.R.id.add)?.setOnClickListener {
            this.addNonExistingConnection()
        }
        view.findViewById<MaterialButton>(R.id.invite)?.setOnClickListener {
            this.onClickEmail(it)
        }

        cleanSearch = view.findViewById(R.id.img_clean_search)
        cleanSearch?.visibility = View.INVISIBLE
        cleanSearch?.setOnClickListener {
            // Setting empty text also fires onTextChanged, which hides this icon and schedules a
            // request that finds an empty query and refreshes again; the direct refresh shows the
            // placeholders without waiting 500 ms.
            editText.setText("")
            refresh(emptyList())
            cleanSearch?.visibility = View.INVISIBLE
        }

        editText = view.findViewById(R.id.search)
        editText.addTextChangedListener(this)
        editText.setHint(R.string.find_people)

        // The subject is subscribed before the adapter exists, because a PublishSubject drops
        // events that have no subscriber.
        val itemClickPublishSubject = PublishSubject.create<UserPresenterWrapper>()
        disposables.add(itemClickPublishSubject.subscribe(this::onSelected, this::onError))

        adapter = Adapter(emptyList(), itemClickPublishSubject)
        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        // Contacts may load before or after suggestions; refresh and loadConnectionsSuccess both
        // run syncLists, so either order marks the rows.
        loadConnections()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The query is empty at this point, so this shows the placeholder rows.
        refresh(emptyList())
        Utils.showKeyBoardWithFocus(editText)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Restarting the timer on each edit means typing "a" then "ab" within 500 ms sends one
        // request, for "ab".
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, 500)
        if (!s.isNullOrEmpty()) {
            cleanSearch?.visibility = View.VISIBLE
        } else {
            cleanSearch?.visibility = View.INVISIBLE
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    /**
     * Posts an empty JSON object to create an invitation, then opens a share chooser whose text
     * ends with a link built from the returned code; the progress dialog is dismissed on success
     * and on error.
     */
    private fun onClickEmail(view: View){
        val json = JsonObject()
        val progressDialog = ProgressDialog(view.context)
        progressDialog.setMessage("Creating invitation")
        progressDialog.show()
        var user = Preference.getUsername(view.context)
        val requestBody = RequestBody.create(MediaType.parse("application/json"), json.toString())

        val disposable =
                Repository.MyArea.getInstance().createInvitation(requestBody).compose(RxHelper<FriendInvitation>().singleTransformer())
                        .subscribe ({ invitation ->
                            progressDialog.dismiss()
                            val intentEmail = Intent(Intent.ACTION_SEND)
                            intentEmail.type = "text/plain"
                            intentEmail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_invite_friend, user))
                            val url = "https://app.example/invite/" + invitation.code
                            intentEmail.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_invite_friend, user) + " \n \n " + url)
                            startActivity(Intent.createChooser(intentEmail, "Share via"))
                        }) {
                            e ->
                            progressDialog.dismiss()
                            onErrorFromEmail(e)
                        }
        disposables.add(disposable)
    }

    private fun addNonExistingConnection() {
        // Trimmed, so text made only of spaces counts as empty and shows the message instead.
        val username = editText.text.trim().toString()
        if (username.isEmpty()) {
            showMessage(getString(R.string.unable_to_add_empty_contact))
        } else {
            hideKeyboard()
            // Same extra key that onSelected uses when a suggestion has no loaded user details.
            val result = Intent().apply { putExtra("keyUsername", username) }
            activity?.setResult(Activity.RESULT_OK, result)
            activity?.finish()
            activity?.overridePendingTransition(0, 0)
        }
    }

    private fun loadConnections() {
        val context = this.activity?.applicationContext ?: return
        val disposable = DBManager.Root.getInstance(context).contactDao
                .loadContactNameList(false)
                .compose(RxHelper<List<String>>().singleTransformer())
                .subscribe(this::loadConnectionsSuccess, this::loadConnectionsError)
        disposables.add(disposable)
    }

    private fun loadConnectionsError(error: Throwable) {
        Log.saveLog(error)
    }

    private fun loadConnectionsSuccess(connections: List<String>) {
        this.connections = connections
        // Passes true because rows may already be on screen when the contacts arrive.
        syncLists(true)
    }

    /**
     * Marks each row whose suggestion value equals any contact name, ignoring case, and stops at
     * the first match; it only ever sets isAdded to true. Placeholder rows have no presenter, so
     * the null comparison never matches them. Example: rows "Ana", "bob" with contacts ["BOB"]
     * flag only row 1.
     */
    private fun syncLists(notify:Boolean){
        adapter?.let {
            for (pos in 0 until it.dataSource.size) {
                val presenter = it.dataSource[pos].userPresenter
                for (conn in connections) {
                    if (presenter?.suggestion?.value.equals(conn, true)){
                        presenter?.isAdded = true
                        if (notify){
                            it.notifyItemChanged(pos)
                        }
                        break
                    }
                }
            }
        }
    }

    /**
     * Builds a repository whose Gson unwraps the "suggestions" field of the response.
     */
    private fun requestSuggestions() {
        val query = editText.text.toString()
        if (query.isEmpty()) {
            refresh(emptyList())
            return
        }
        val disposable = Repository.MyArea.createInstance(
            GsonBuilder().registerTypeAdapter(List::class.java, SuggestionListDeserializer).create()
        ).usernameSuggestions(query)
                .compose(RxHelper<List<Suggestion>>().singleTransformer())
                .subscribe({ if (query == editText.text.toString()) refresh(it) }) {
                    // A failed request for the current query shows the no-results text.
                    if (query == editText.text.toString()) refresh(emptyList())
                }
        disposables.add(disposable)
    }

    private fun refresh(suggestions: List<Suggestion>) {
        // A detached fragment has no context, so its views are left alone.
        val context = context ?: return
        if (suggestions.isEmpty()) {

            // Empty results with empty text show placeholders; empty results for a non-empty query
            // show the no-results text instead.
            if (editText.text.toString().isEmpty()) {
                txtNoResults.visibility = View.INVISIBLE
                recyclerView.visibility = View.VISIBLE
                val list = mutableListOf<UserPresenterWrapper>()
                for (index in 0 until placeholderCount) {
                    list.add(UserPresenterWrapper(null, true))
                }
                adapter?.dataSource = list
                adapter?.notifyDataSetChanged()
            } else {
                recyclerView.visibility = View.INVISIBLE
                txtNoResults.visibility = View.VISIBLE
            }
        } else {
            recyclerView.visibility = View.VISIBLE
            txtNoResults.visibility = View.INVISIBLE

            // Fetch the full user details for each suggestion.

            suggestions.forEach { suggestion ->
                val id = Gson().toJson(mapOf("id" to suggestion.data))
                val body = RequestBody.create(MediaType.parse("application/json"), id)

                val disposable = Repository.MyArea.createInstance(null, okHttpClient).getUserById(body)
                        .compose(RxHelper<User>().singleTransformer())
                        .subscribe(this::onUserReceived, this::onError)
                disposables.add(disposable)
            }
            val presenters = suggestions.map { UserPresenterWrapper(UserPresenter(it)) }

            // Only the first row whose value equals the logged-in username, ignoring case, is
            // flagged as me.
            val username = Preference.getUsername(context)
            presenters.find { wrapper ->
                val presenter = wrapper.userPresenter
                presenter?.suggestion?.value.equals(username, true)
            }?.let {
                val presenter = it.userPresenter
                presenter?.isMe = true
            }

            adapter?.dataSource = presenters
            // Passes false because notifyDataSetChanged on the next line redraws every row.
            syncLists(false)
            adapter?.notifyDataSetChanged()
        }
    }

    private fun onUserReceived(user: User) {
        adapter ?: return
        // If a newer search has already replaced the rows, no row matches and the user is dropped.
        val wrapper = adapter?.dataSource?.find {
            val presenter = it.userPresenter
            presenter?.suggestion?.data == user.id
        } ?: return
        val wrapperPresenter = wrapper.userPresenter
        wrapperPresenter?.user = user
        adapter?.dataSource?.let {
            // Wrapper equality compares only the suggestion, so with duplicate suggestions this
            // finds the first equal row.
            val index = it.indexOf(wrapper)
            if (index != -1) {
                adapter?.notifyItemChanged(index)
            }
        }
    }

    private fun isKeyboardOpened():Boolean {
        context ?: return false
        val inputMethodManager = ContextCompat.getSystemService(requireContext(), InputMethodManager::class.java)
        // Reports the input method's isAcceptingText flag.
        return inputMethodManager?.isAcceptingText as Boolean
    }

    private fun hideKeyboard(){
        context ?: return
        val inputMethodManager = ContextCompat.getSystemService(context!!, InputMethodManager::class.java)
        inputMethodManager?.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    private fun showKeyboard(){
        // Asks for the keyboard through the window's soft-input mode instead of
        // InputMethodManager.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    override fun onPause() {
        hideKeyboard()
        super.onPause()
    }

    override fun onResume() {
        // The keyboard is reopened only if the search field still has focus.
        if (editText.isFocused){
            showKeyboard()
        }
        super.onResume()
    }

    override fun onDestroy() {
        // Cancels any pending debounced request and disposes every subscription, so no callback
        // touches the views after destruction.
        handler.removeCallbacks(runnable)
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Public hook that closes the keyboard when it is reported open.
     */
    fun onClose(){
        if (isKeyboardOpened()){
            hideKeyboard()
        }
    }

    /**
     * Without loaded details, the result carries the suggestion value as "keyUsername". With
     * details, it carries the user as a Parcelable plus "keyIsKnown" set to true. Either way the
     * activity finishes with no animation.
     */
    private fun onSelected(wrapper: UserPresenterWrapper) {
        hideKeyboard()
        val presenter = wrapper.userPresenter
        val user = presenter?.user
        if (user == null) {
            activity?.let {
                val result = Intent().apply { putExtra("keyUsername", presenter?.suggestion?.value ?: "") }
                it.setResult(Activity.RESULT_OK, result)
            }
        } else {
            val result = Intent().apply {
                putExtra("keyUser", user as Parcelable)
                putExtra("keyIsKnown", true)
            }
            activity?.setResult(Activity.RESULT_OK, result)
        }
        activity?.finish()
        activity?.overridePendingTransition(0, 0)
    }

    private fun onError(error: Throwable) {
        error.printStackTrace()
    }

    private fun onErrorFromEmail(error: Throwable) {
        // An unresolved host is reported as no network; any other error gets the generic message.
        if (error is UnknownHostException) {
            showMessage(R.string.no_network_connection)
        } else
            showMessage(R.string.an_error_occurred_while_processing_the_request)
    }

    /**
     * Has two view types: placeholder rows inflate a skeleton layout and get a holder without the
     * click subject, while other rows can emit taps.
     */
    private inner class Adapter(
            internal var dataSource: List<UserPresenterWrapper>,
            private val itemClickSubject: PublishSubject<UserPresenterWrapper> ) :
        RecyclerView.Adapter<SearchContactViewHolderBase>() {
        private val typePlaceHolder = 0
        private val typeConnection = 1

        override fun getItemCount(): Int {
            return dataSource.size
        }

        override fun getItemViewType(position: Int): Int {
            return if (dataSource[position].isPlaceholder) {
                typePlaceHolder
            } else {
                typeConnection
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): SearchContactViewHolderBase {
            val inflater = LayoutInflater.from(viewGroup.context)
            val view = inflater.inflate(if (viewType == typePlaceHolder) {
                R.layout.layout_business_contact_placeholder
            } else {
                R.layout.layout_business_contact
            }, viewGroup, false)
            return if (viewType == typePlaceHolder) {
                SearchContactViewHolderPlaceholder(view)
            } else {
                VhSearchContact(view, itemClickSubject)
            }
        }

        override fun onBindViewHolder(viewHolder: SearchContactViewHolderBase, position: Int) {
            viewHolder.onBind(dataSource[viewHolder.adapterPosition])
        }
    }

    /**
     * Placeholder rows carry a null presenter with isPlaceholder set to true.
     */
    data class UserPresenterWrapper(val userPresenter: UserPresenter?, val isPlaceholder: Boolean = false)

    data class UserPresenter(
            val suggestion: Suggestion
    ) {
        /**
         * Set by onUserReceived; isAdded is set by syncLists and isMe by refresh. Body properties
         * take no part in data-class equality.
         */
        var user: User? = null
        var isAdded = false
        var isMe = false
    }
}
