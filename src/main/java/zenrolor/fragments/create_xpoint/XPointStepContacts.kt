/*
 * Backs the contacts step of an XPoint editor: it shows the server's contacts plus contacts added
 * locally, lets the user add, edit or remove them, and saves everything in one request. The view
 * model's contact list is the server copy and the observer rebuilds the on-screen list from it,
 * while newContacts holds unsaved additions. Row actions arrive through a PublishSubject from the
 * adapter. Edits and additions return through the dialog callback. Saving sends old and new
 * contacts, then fetches fresh details and writes the returned contacts back into the view model,
 * which clears local state and redraws the list.
 */
package zenrolor.fragments.create_xpoint

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import components.MarginItemDecoration

import constants.Constants

import entities.data.applications.BusinessContact

import io.reactivex.subjects.PublishSubject

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import utils.Preference
import utils.Repository
import utils.RequestUtils
import utils.RxHelper
import utils.Utils

import zenrolor.activities.AddContactToXPointDialog
import zenrolor.adapters.ContactAdapter
import zenrolor.adapters.XPointContactPresenter
import zenrolor.enums.LoadPage
import zenrolor.enums.StepType
import zenrolor.enums.XPointRole
import zenrolor.models.XPointDetails

abstract class XPointStepContacts : XPointStepFragment() {

    /**
     * Rows the adapter renders, shared by reference with ContactAdapter, so every change here must
     * be followed by a notify call.
     */
    private val contacts: MutableList<XPointContactPresenter> = mutableListOf()
    private lateinit var btnAddContact: AppCompatImageButton
    private lateinit var recyclerContacts: RecyclerView
    private lateinit var adapter: ContactAdapter
    /**
     * Contacts created in this session that the server does not have yet; cleared only after a
     * successful save.
     */
    private val newContacts: MutableList<XPointContactPresenter> = mutableListOf()
    /**
     * Row index of the contact opened for editing; -1 means no edit is in progress, and
     * onAddContactCallback ignores edit results in that state.
     */
    private var lastEditedContactPosition = -1

    override var containerId: Int = R.id.container_step_contacts
    override var toolBarTitleResId: Int = R.string.contacts
    override var stepType: StepType = StepType.CONTACTS

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.xpoint_step_contacts_fragment, container, false)
        findViews(view)
        initRecycler()

        btnAddContact.setOnClickListener { addContact(it) }

        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.also {
            viewModel.contacts.observe(viewLifecycleOwner, androidx.lifecycle.Observer { list ->
                contacts.clear()
                // Contacts flagged deleted stay in the view model so the save can send them, but
                // they are hidden here. Example: three server contacts with one deleted, plus one
                // local addition, gives three rows.
                contacts.addAll(list.filter { contact -> !contact.deleted }.map { contact ->
                    val role = XPointRole.toXPointRoleFromServerSide(contact.roleId ?: "")
                    XPointContactPresenter(contact.id, contact.username, role, contact.roleOverride ?: "")
                })
                // Unsaved additions are appended after the server contacts so a refresh from the
                // view model does not drop them.
                contacts.addAll(newContacts)
                adapter.notifyDataSetChanged()
            })
        }
    }

    override fun validData(): Boolean {
        return true
    }

    override fun addInfoToViewModel() {

    }

    override fun saveStep() {
        val context = this.context ?: return
        val accessToken = Preference.getAccessToken(context) ?: return
        val oldContacts = viewModel.contacts.value ?: listOf()
        val appId = viewModel.id.value ?: ""
        // With nothing local and nothing from the server there is no request to send, so the
        // progress indicator is never shown.
        if (newContacts.isEmpty() && oldContacts.isEmpty()) {
            return
        }

        toggleProgress(LoadPage.SHOW_PROGRESS, getString(R.string.saving_step))

        // Each new contact gets the same value for both timestamp arguments and a false deleted
        // flag.
        val newBusinessContacts = newContacts.map {
            val value = Utils.updatedValueForContactField()
            BusinessContact(it.id, appId, "", it.userName, it.role.serverSideStr, it.customRole, value, value, false)
        }
        // Old contacts include those flagged deleted or replaced by an edit, which is how removals
        // reach the server.
        val allContacts = oldContacts + newBusinessContacts

        val type = object : TypeToken<List<BusinessContact>>() {}.type
        lateinit var json: JsonArray
        try {
            json = Gson().toJsonTree(allContacts.toList(), type).asJsonArray
        } catch (error: Exception) {
            onError(error)
            return
        }

        val paramsJsonObject = JsonObject()
        paramsJsonObject.addProperty("appid", appId)
        // The contacts array is sent as a JSON string inside the object, not as a nested array.
        paramsJsonObject.addProperty("contacts_json", json.toString())
        val body = RequestBody.create(MediaType.parse("application/json"), paramsJsonObject.toString())

        // After the edit succeeds, its response body is ignored and the XPoint details are
        // requested again, so the UI receives the server's updated contact list.
        val getNewXPointInfo = { _: ResponseBody ->
            val paramsJsonObjectGetObject = JsonObject()
            paramsJsonObjectGetObject.addProperty("app_id", viewModel.id.value)
            val getParamBody = RequestBody.create(MediaType.parse("application/json"), paramsJsonObjectGetObject.toString())
            Repository.MyArea.getInstance().getXPointDetails(getParamBody)
        }


        val disp = Repository.MyArea
                .createInstance(null, RequestUtils.customHttpClient)
                .editBusinessStepContacts("appnettoken $accessToken", body)
                .flatMap(getNewXPointInfo)
                .compose(RxHelper<XPointDetails>().singleTransformer())
                .subscribe(::onSuccessSave, ::onError)

        disposables.add(disp)
    }

    /**
     * Unsaved additions always need a save. Otherwise a save is needed only if some server contact
     * was flagged deleted, which also covers edits of server contacts because those flag the
     * original.
     */
    override fun shouldSaveChanges(): Boolean {
        return if (newContacts.isEmpty()) {
            viewModel.contacts.value?.any { it.deleted } ?: false
        } else {
            true
        }
    }

    private fun onSuccessSave(result: XPointDetails) {
        toggleProgress(LoadPage.HIDE_PROGRESS)
        newContacts.clear()
        // Assigning the value fires the observer, which rebuilds the rows. Clearing newContacts
        // first keeps the just-saved contacts from appearing twice.
        viewModel.contacts.value = result.contacts
        viewModel.wasEdited = true
        xPointFragmentsListener?.updateStep(stepType)
    }

    private fun findViews(view: View) {
        btnAddContact = view.findViewById(R.id.img_add_contact)
        recyclerContacts = view.findViewById(R.id.recycler_contacts)
    }

    private fun initRecycler() {
        // The adapter emits (position, isEdit) pairs. The subscription sits in disposables so it
        // ends with the fragment's other work.
        val onActionSubject = PublishSubject.create<Pair<Int, Boolean>>()
        disposables.add(onActionSubject.subscribe(::performAction, ::onFailPerformAction))
        adapter = ContactAdapter(contacts, onActionSubject)
        recyclerContacts.also {
            it.adapter = adapter
            it.setHasFixedSize(true)
            it.layoutManager = LinearLayoutManager(it.context)
            val top = it.resources.getDimension(R.dimen.margin_small).toInt()
            val other = it.resources.getDimension(R.dimen.margin_default).toInt()
            it.addItemDecoration(MarginItemDecoration(top, other))
        }
    }

    private fun performAction(pair: Pair<Int, Boolean>) {
        val position = pair.first
        val isEdit = pair.second

        // Guards against a stale position after the list has shrunk. Negative positions are not
        // checked.
        if (position >= contacts.size) {
            Log.e(Constants.GLOBAL_TAG, "$className.performAction [wrong position to remove]")
            return
        }
        val xPointContact = contacts[position]

        if (isEdit) {
            lastEditedContactPosition = position

            AddContactToXPointDialog.newInstance(
                true, xPointContact.role.humanStr, xPointContact.customRole, xPointContact.userName, this::onAddContactCallback)
                    .show(childFragmentManager, null)
        } else {
            // Mutating a server contact in place does not reassign the LiveData, so the observer
            // stays silent and the row is removed by hand below.
            val oldContact = viewModel.contacts.value?.find {
                it.id == xPointContact.id
            }
            if (oldContact != null) {
                // to delete on server
                oldContact.deleted = true
                oldContact.updatedOn = Utils.updatedValueForContactField()
            } else {
                // to delete on local data
                newContacts.removeAll { it.id == xPointContact.id }
            }
            // The row is removed in both branches, and the adapter is told about the removal and
            // the shift of later rows.
            contacts.removeAt(position)

            adapter.run {
                notifyItemRemoved(position)
                notifyItemRangeChanged(position, contacts.size)
            }
        }
    }

    private fun onFailPerformAction(error: Throwable) {
        Log.e(Constants.GLOBAL_TAG, "$className.onFailPerformAction ${error.localizedMessage}")
    }

    private fun addContact(view: View) {
        AddContactToXPointDialog.newInstance(false, null, null, null, this::onAddContactCallback)
                .show(childFragmentManager, null)
    }

    /**
     * Handles dialog results for both adding and editing, and tells them apart by the key_is_edit
     * flag.
     */
    private fun onAddContactCallback(data: Bundle) {
        val role = data.getString("key_role") ?: ""
        val roleVal = XPointRole.toXPointRoleFromHumanStr(role)
        val userId = data.getString("key_user_name") ?: ""

        // The custom role text is kept only when the role is CUSTOM, otherwise it is stored empty.
        val customRole = if (roleVal == XPointRole.CUSTOM) {
            data.getString("key_custom_role") ?: ""
        } else {
            ""
        }

        val newContact = XPointContactPresenter(userName = userId, role = roleVal, customRole = customRole)
        val isEdit = data.getBoolean("key_is_edit")

        if (isEdit) {
            if (lastEditedContactPosition == -1) {
                return
            }
            val oldContact = contacts[lastEditedContactPosition]

            // Editing a server contact flags the original for deletion and queues the edited copy
            // as a new contact, so the server receives a delete plus an add.
            viewModel.contacts.value?.find { it.id == oldContact.id }?.also {
                it.deleted = true
                it.updatedOn = Utils.updatedValueForContactField()
                newContacts.add(newContact)
            }
            // If the edited contact is still unsaved, its queued entry is overwritten in place
            // instead of adding a second entry.
            newContacts.find { it.id == oldContact.id }?.apply {
                id = newContact.id
                this.role = newContact.role
                this.customRole = newContact.customRole
                userName = newContact.userName
            }

            // The row is replaced directly, since the view model change above does not trigger the
            // observer.
            contacts[lastEditedContactPosition] = newContact
            adapter.notifyItemChanged(lastEditedContactPosition)
        } else {
            // A new contact goes at the end of both the visible rows and the unsaved list. The
            // list then scrolls to it.
            contacts.add(newContact)
            adapter.notifyItemInserted(contacts.size - 1)

            newContacts.add(newContact)

            recyclerContacts.layoutManager?.scrollToPosition(contacts.size - 1)
        }
    }
}
