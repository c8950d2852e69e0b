/*
 * This fragment is the last page of a multi-step event create/edit form. It binds the website,
 * description, keywords and admission fields to the shared viewModel and validates their lengths.
 * On submit it runs one Rx Single chain: an optional parent id uniqueness check, then Base64
 * encoding of the icon, then the create/edit request. The result goes to onSuccessSendForm or
 * onError. The viewModel must already hold the earlier steps' values, since saveEvent throws when
 * a required one is missing, and isRequest blocks resubmission while a request or its result
 * dialog is pending.
 */
package events.create_event_v2

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import com.google.gson.JsonObject

import components.CustomTextWatcher

import constants.Constants

import entities.data.applications.EventDetailsCorrect
import entities.data.applications.HighlightedPoint

import events.EnumCreateEditEventV2
import events.EventStepActivity
import events.IdAlreadyExistException

import io.reactivex.Single

import java.io.File

import media.utils.MediaUtils

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.RequestBody

import utils.MessageUtils
import utils.Repository
import utils.RxHelper
import utils.Utils

import zenrolor.enums.StepType

class EventStepThree : EventStepFragment() {

    private lateinit var websiteField: TextInputEditText

    private lateinit var descriptionField: TextInputEditText

    private lateinit var keywords: TextInputEditText

    private lateinit var admission: TextInputEditText

    private lateinit var descriptionLayout: MaterialTextView

    private lateinit var admissionLayout: TextInputLayout

    private lateinit var keywordsLayout: TextInputLayout

    private lateinit var websiteLayout: TextInputLayout

    /**
     * Set to true by sendForm and cleared only in onError or when the success dialog's button is
     * pressed, so repeated taps during that window are ignored.
     */
    private var isRequest = false

    override var stepNumber = 2
    override var toolBarTitleResId = R.string.title_step_three
    override var stepType = StepType.ADVANCED
    override var isLastPage = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView =
            inflater.inflate(
                R.layout.layout_create_event_three_fragment,
                container,
                false
            )
        websiteField = rootView.findViewById(R.id.website)
        descriptionField = rootView.findViewById(R.id.descriptionField)
        websiteLayout = rootView.findViewById(R.id.websiteLayout)
        keywords = rootView.findViewById(R.id.keywords)
        descriptionLayout = rootView.findViewById(R.id.descriptionLayout)

        keywordsLayout = rootView.findViewById(R.id.keywordsLayout)
        admission = rootView.findViewById(R.id.admission)
        admissionLayout = rootView.findViewById(R.id.admission_layout)


        // Allowing one character more than the limit lets the text reach max + 1, which is exactly
        // what validAdmission and validKeywords need in order to see length > max and show their
        // error.
        websiteField.filters = arrayOf(InputFilter.LengthFilter(resources.getInteger(R.integer.max_url)+1)) // works also for prohibiting pasting long text
        admission.filters = arrayOf(InputFilter.LengthFilter(resources.getInteger(R.integer.max_admission)+1)) // works also for prohibiting pasting long text
        descriptionField.filters = arrayOf(InputFilter.LengthFilter(resources.getInteger(R.integer.max_event_description))) // works also for prohibiting pasting long text
        keywords.filters = arrayOf(InputFilter.LengthFilter(resources.getInteger(R.integer.max_keywords)+1)) // works also for prohibiting pasting long text

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setEditListeners()
        // The observers use the activity as lifecycle owner, so they stay registered for the
        // activity's lifetime rather than this fragment's view, and each new viewModel value
        // overwrites what the field shows.
        activity?.run {
            viewModel.website.observe(this) {
                websiteField.setText(it)
            }
            viewModel.description.observe(this) {
                descriptionField.setText(it)
            }
            viewModel.keywords.observe(this) {
                keywords.setText(it)
            }
            viewModel.admission.observe(this) {
                admission.setText(it)
            }
        }
    }

    /**
     * Only description, keywords and admission get live validation; the website field has no
     * watcher and no validator.
     */
    private fun setEditListeners() {
        descriptionField.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                validDescription()
            }
        })

        keywords.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                // The error is set inside validKeywords when the text is too long, so this only
                // has to clear it once the text fits again.
                if (validKeywords()) {
                    keywordsLayout.error = null
                }
            }
        })

        admission.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                if (validAdmission()) {
                    admissionLayout.error = null
                }
            }
        })
    }

    private fun validAdmission(): Boolean {
        val maxAdmission = resources.getInteger(R.integer.max_admission)
        // For example, with a limit of 50, a 51-character text sets the error, moves focus here
        // and returns false, while 50 characters pass.
        return if (admission.text.toString().length > maxAdmission) {
            admissionLayout.error = getString(R.string.max_length, maxAdmission.toString())
            admission.requestFocus()
            return false
        } else true
    }

    private fun validDescription(): Boolean {
        var msg = ""
        val maxChars = resources.getInteger(R.integer.max_event_description)
        val minChars = resources.getInteger(R.integer.min_event_description)
        val descriptionCharsCount = descriptionField.text.toString()
        // An empty description counts as valid here and hides the label, so the minimum length is
        // only enforced once something has been typed.
        if (descriptionCharsCount.isEmpty()) {
            descriptionLayout.visibility = View.INVISIBLE
            return true
        }
        when {
            // For example, with a minimum of 10, five typed characters produce the min_length
            // message; the max branch is only checked when the minimum is met.
            descriptionCharsCount.length < minChars -> {
                msg = getString(R.string.min_length, minChars.toString())
            }
            descriptionCharsCount.length > maxChars -> {
                msg = getString(R.string.max_length, maxChars.toString())
            }
        }
        // descriptionLayout is both the field's label and its error line: red with the message on
        // failure, or back to the hint color with the plain title on success.
        return if (msg.isNotEmpty()) {
            descriptionLayout.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    android.R.color.holo_red_dark
                )
            )
            descriptionLayout.text = msg
            descriptionLayout.visibility = View.VISIBLE
            descriptionField.requestFocus()
            false
        } else {
            descriptionLayout.setTextColor(descriptionField.hintTextColors)
            descriptionLayout.setText(R.string.event_description)
            descriptionLayout.visibility = View.VISIBLE
            true
        }
    }

    private fun validKeywords(): Boolean {
        val maxKeywords = resources.getInteger(R.integer.max_keywords)
        return if (keywords.text.toString().length > maxKeywords) {
            keywordsLayout.error = getString(R.string.max_length, maxKeywords.toString())
            keywords.requestFocus()
            return false
        } else true
    }

    /**
     * Because && short-circuits, the first failing check stops the rest, so at most one field
     * shows a fresh error and takes focus.
     */
    override fun validData(): Boolean = validAdmission() && validDescription() && validKeywords()

    /**
     * Raw text is stored even when empty; saveEvent then leaves out an empty website, admission or
     * keywords value.
     */
    override fun addInfoToViewModel() {
        viewModel.website.value = websiteField.text.toString()
        viewModel.description.value = descriptionField.text.toString()
        viewModel.admission.value = admission.text.toString()
        viewModel.keywords.value = keywords.text.toString()
    }

    /**
     * Each step runs only if the previous one emitted, and a failure anywhere, including an
     * exception thrown while building the JSON, skips the rest and reaches onError.
     */
    override fun sendForm() {
        if (isRequest) return
        isRequest = true
        // The loading state shown here is turned off again in onSuccessSendForm or onError.
        eventsFragmentsListener?.toggleLoading(true)
        hideKeyBoard()
        checkUniqueId(viewModel.parentId)
            .flatMap { encode(it) }
            .flatMap {
                saveEvent(it)
            }
            .compose(RxHelper().singleTransformer())
            .subscribe({
                onSuccessSendForm(it)
            }, {
                onError(it)
            })
            .also {
                disposables.add(it)
            }
    }

    // emits "true" when the parent id needs no check
    private fun checkUniqueId(id: String): Single<String> {
        // With no check required, the chain receives "true" and encode goes straight to the icon.
        if (!viewModel.needToCheckParentId) {
            return Single.fromCallable {
                return@fromCallable "true"
            }
        }
        // The server is asked about {"app_id": id}, and its string answer is passed to encode,
        // where "false" means the id is already taken.
        val requestParentId = JsonObject().apply {
            addProperty("app_id", id)
        }
        val body = RequestBody.create(MediaType.parse("application/json"), requestParentId.toString())
        return Repository.MyArea.getInstance().checkUniqueIdAvailable(body)
    }

    /**
     * Result cases: "false" throws IdAlreadyExistException; an icon URL combined with iconIsEmpty
     * gives "EMPTY"; a copy with no local file downloads the URL's bytes; otherwise the local file
     * is read. Download or read failures give "".
     */
    private fun encode(isValidId: String) = Single.fromCallable {
        if (isValidId == "false") throw IdAlreadyExistException() // finish flatMap (do not attach image when id is not unique)
        if (viewModel.iconUrl.value.isNullOrEmpty() || !viewModel.iconIsEmpty) {
            // download the current icon when copying without a local one
            return@fromCallable if (viewModel.isCopyToNew && viewModel.localIconPath.isEmpty()) {
                context?.run {
                    try {
                        // submit().get() blocks until Glide returns the bytes or fails; any
                        // exception is logged and turned into "", so the save continues without an
                        // icon.
                        Base64.encodeToString(
                            Glide.with(this)
                                .`as`(ByteArray::class.java)
                                .load(viewModel.iconUrl.value)
                                .submit()
                                .get(),
                            Base64.DEFAULT
                        )
                    } catch (e: Exception) {
                        Log.e(Constants.GLOBAL_TAG, "$className.encode: ${e.localizedMessage}")
                        ""
                    }
                } ?: ""
            } else {
                File(viewModel.localIconPath).let {
                    // A missing local file gives "", which saveEvent sends as "EMPTY".
                    if (!it.exists()) return@fromCallable ""
                    return@fromCallable MediaUtils.getBase64FromPath(viewModel.localIconPath) ?: ""
                }

            }
        }
        return@fromCallable "EMPTY"
    }

    /**
     * Builds the request body from the viewModel; addRequiredProperty throws inside this flatMap
     * step, so a missing required value becomes an Rx error instead of a request.
     */
    private fun saveEvent(encodedIcon: String) : Single<EventDetailsCorrect> {
        val newEvent = JsonObject().apply {
            addProperty("lat", viewModel.lat.value)
            addProperty("lon", viewModel.lon.value)
            addRequiredProperty(this, "id", viewModel.id)
            addRequiredProperty(this, "title", viewModel.name.value)
            addRequiredProperty(this, "startdate", viewModel.startDate.value)
            addRequiredProperty(this, "starttime", viewModel.startTime.value)
            addRequiredProperty(this, "description", viewModel.description.value)
            addRequiredProperty(this, "parenttitle", viewModel.parentTitle.value)

            // if parent type is one of "virtual stores" - the parent class sent is "app"
            val parentType = if (getVirtualStoreTypes().contains(viewModel.parentType.value)) {
                "app"
            } else viewModel.parentType.value
            addRequiredProperty(this, "parentxpointclass", parentType)

            addRequiredProperty(this, "type", viewModel.type.value)
            // Only EDIT sends mode 1; CREATE, CREATE_ATTACH and any other mode send 0.
            if (viewModel.mode.value == EnumCreateEditEventV2.EDIT) {
                addProperty("mode", 1)
            } else {
                addProperty("mode", 0)
            }

            // Both "" from encode and the literal "EMPTY" end up sending "EMPTY".
            if (encodedIcon.isEmpty()) {
                addProperty("eventimage", "EMPTY")
            } else {
                addProperty("eventimage", encodedIcon)
            }

            addPropertyIfNotEmpty(this, "website", viewModel.website.value)
            addPropertyIfNotEmpty(this, "endtime", viewModel.endTime)
            addPropertyIfNotEmpty(this, "parentid", viewModel.parentId)
            addPropertyIfNotEmpty(this, "subtype", viewModel.subType.value)
            addPropertyIfNotEmpty(this, "admission", viewModel.admission.value)
            addPropertyIfNotEmpty(this, "keywords", viewModel.keywords.value)
            addPropertyIfNotEmpty(this, "parentxpointsubclass", viewModel.parentCustomType.value)
        }
        return Repository.MyArea.getInstance().createEvent(
            RequestBody.create(MediaType.parse("application/json"), newEvent.toString())
        )
    }

    /**
     * Message choice: CREATE_ATTACH, or CREATE with the switch unchecked, gives the "attached"
     * text; CREATE with the switch checked gives the 24-hours text; EDIT gives the changes-applied
     * text; any other mode shows an empty message.
     */
    private fun onSuccessSendForm(it: EventDetailsCorrect) {
        eventsFragmentsListener?.toggleLoading(false)
        val ctx = context ?: return
        val mode = viewModel.mode.value ?: return
        val message = when {
            mode == EnumCreateEditEventV2.CREATE_ATTACH ||
                    (mode == EnumCreateEditEventV2.CREATE && !viewModel.isSwitchModeChecked) -> {
                getString(R.string.info_msg_your_event_was_successfully_attached)
            }
            mode == EnumCreateEditEventV2.CREATE -> {
                getString(R.string.info_msg_24_hours, getString(R.string.event))
            }
            mode == EnumCreateEditEventV2.EDIT -> {
                getString(R.string.event_changes_was_applied)
            }
            else -> {
                ""
            }
        }


        MessageUtils.showAlert(
            context = ctx,
            message = message,
            actionListener = { dialogInterface, _ ->
                isRequest = false
                dialogInterface.dismiss()

                var action = "action_on_attach_event_created"
                when (mode) {
                    // The action starts as the attach action; EDIT replaces it, CREATE_ATTACH
                    // keeps it, and any other mode changes it to the x-point action only when the
                    // switch is checked.
                    EnumCreateEditEventV2.EDIT -> {
                        action = "action_on_event_edited"
                    }
                    EnumCreateEditEventV2.CREATE_ATTACH -> {
                    }
                    else -> {
                        if (viewModel.isSwitchModeChecked) {
                            action = "action_on_x_point_created"
                        }
                    }
                }
                val intent = Intent(action)
                if (viewModel.isCopyToNew) {
                    // The copy-to-new extras take precedence, so a copy made in CREATE mode sends
                    // these ids instead of the highlighted point.
                    intent.putExtra("keyEventId", it.id)
                    intent.putExtra("keyXPointId", it.parentId ?: "")
                    intent.putExtra("keyParentType", viewModel.parentType.value)
                } else if (viewModel.mode.value == EnumCreateEditEventV2.CREATE) {
                    // send highlighted area to show
                    intent.putExtra("key_point",
                        HighlightedPoint(
                            appNetId = it.parentId ?: "",
                            lat = it.lat,
                            lon = it.lon,
                            type = viewModel.parentType.value ?: "",
                            subType = viewModel.parentCustomType.value ?: "",
                            title = viewModel.parentTitle.value ?: "",
                            count = 1
                        )
                    )
                    // In CREATE mode the receiver gets both the new event id and a
                    // HighlightedPoint built from the response's parentId, lat and lon plus the
                    // viewModel's parent data.
                    intent.putExtra("id", it.id)
                }
                eventsFragmentsListener?.createSuccess(intent)
            },
            cancelable = false
        )
    }

    /**
     * Picks the focused view to hide the keyboard from; the keywords field is not checked, so it
     * falls through to descriptionField like any unfocused state.
     */
    private fun hideKeyBoard() {
        val viewHeld = when {
            websiteField.hasFocus() -> websiteField
            admission.hasFocus() -> admission
            else -> descriptionField
        }
        context?.run {
            Utils.hideKeyboard(this, viewHeld)
        }
    }

    /**
     * The thrown message names the field, for example "title is required", and is handled in the
     * base onError.
     */
    private fun addRequiredProperty(jsonObject: JsonObject, name: String, property: String?) {
        if (property.isNullOrEmpty()) {
            throw Throwable("$name is required")
        }
        jsonObject.addProperty(name, property)
    }

    private fun addPropertyIfNotEmpty(jsonObject: JsonObject, name: String, property: String?) {
        if (!property.isNullOrEmpty()) {
            jsonObject.addProperty(name, property)
        }
    }

    /**
     * Resets the duplicate-submit guard and the loading state first, so the user can retry after
     * any error.
     */
    override fun onError(error: Throwable) {
        isRequest = false
        eventsFragmentsListener?.toggleLoading(false)
        // A taken id gets its own alert; all other errors go to the base handler.
        if (error is IdAlreadyExistException) {
            val ctx = context ?: return
            MessageUtils.showAlert(
                context = ctx,
                message = getString(R.string.id_already_exists)
            )
        } else {
            super.onError(error)
        }
    }

    /**
     * Parent types in this list are sent to the server as parentxpointclass "app".
     */
    private fun getVirtualStoreTypes(): List<String> =
        listOf("application", "delivery_service", "online_shop", "website", "custom_virtual_store")

    /**
     * Used only as the log prefix in encode, and it names EventStepActivity rather than this
     * fragment.
     */
    private val className = EventStepActivity::class.java
}
