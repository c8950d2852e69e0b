/*
 * Runs the advanced step of the point form, which holds opening hours, phone, email, website and
 * Facebook fields. onCreateView binds the views and wires text watchers. Phone and email are
 * checked on every change, while opening-hours text goes to OpeningHoursCalculatorV2, whose
 * callback records the result in isValidOpeningHours. onViewCreated fills the fields from the view
 * model's LiveData. validData combines the checks, addInfoToViewModel copies the fields back, and
 * saveStep sends the step to the server using the stored access token.
 */
package zenrolor.fragments.create_xpoint

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView

import components.CustomTextWatcher

import entities.data.applications.OpenHours

import net.talrolor.xmap.R

import okhttp3.ResponseBody

import utils.OpeningHoursCalculatorV2
import utils.Preference
import utils.Repository
import utils.RequestUtils
import utils.RxHelper
import utils.Utils

import zenrolor.enums.LoadPage
import zenrolor.enums.StepType

open class XPointStepAdvancedFragment : XPointStepFragment() {

    /**
     * In edit mode, the first opening-hours text change (normally the restored value) skips
     * calculation. Once cleared, this stays false for the rest of this fragment instance.
     */
    private var checkingFirstTime = true
    private lateinit var etOpeningHours: TextInputEditText
    private lateinit var openOpeningHours: MaterialTextView
    private lateinit var layoutOpeningHours: TextInputLayout
    private lateinit var etPhone: TextInputEditText
    private lateinit var layoutPhone: TextInputLayout
    private lateinit var etEmail: TextInputEditText
    private lateinit var layoutEmail: TextInputLayout
    private lateinit var etWebsite: TextInputEditText
    private lateinit var layoutWebsite: TextInputLayout
    private lateinit var etFacebook: TextInputEditText
    private lateinit var layoutFaceBook: TextInputLayout
    private lateinit var openingHoursValidator: OpeningHoursCalculatorV2
    /**
     * Result of the last opening-hours calculation. It starts true, so an untouched field counts
     * as valid. Only onValidationFinished changes it.
     */
    private var isValidOpeningHours = true

    override var className: String = XPointStepAdvancedFragment::class.java.simpleName
    override var containerId: Int = R.id.container_step_three
    override var toolBarTitleResId: Int = R.string.title_step_three
    override var stepType: StepType = StepType.ADVANCED
    /**
     * Zero-based. saveStep reports stepNumber + 1, so the success message shows 3.
     */
    override var stepNumber = 2

    /**
     * Callback handed to the validator. A null OpenHours marks the text as invalid, and
     * validOpeningHours then shows or clears the layout error at once. Nothing happens while the
     * fragment has no context.
     */
    private var onValidationFinished: ((OpenHours?) -> Unit)? = {
        context?.let { context ->
            isValidOpeningHours = it != null
            validOpeningHours()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.layout_create_business_three_fragment, container, false)
        findViews(rootView)
        openHourSiteAddSpan()
        setEditListeners()
        // The validator is built before onCreateView returns. It is therefore initialized when
        // onViewCreated's observers call setText and trigger the opening-hours watcher.
        openingHoursValidator = OpeningHoursCalculatorV2(rootView.context, onValidationFinished)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered only while an activity is attached. The activity value itself
        // is not used.
        activity?.let { activity ->
            viewModel.openingHours.observe(viewLifecycleOwner, Observer {
                etOpeningHours.setText(it)
            })
            viewModel.phone.observe(viewLifecycleOwner, Observer {
                etPhone.setText(it)
            })
            viewModel.email.observe(viewLifecycleOwner, Observer {
                etEmail.setText(it)
            })
            viewModel.websiteLink.observe(viewLifecycleOwner, Observer {
                etWebsite.setText(it)
            })
            viewModel.facebookLink.observe(viewLifecycleOwner, Observer {
                etFacebook.setText(it)
            })
        }
    }

    override fun onDestroyView() {
        // Released before the view is torn down. The next onCreateView builds a fresh validator.
        openingHoursValidator.clear()
        super.onDestroyView()
    }

    /**
     * Assigns every lateinit view field. It must run before the span, listener or validation code
     * touches them.
     */
    open fun findViews(view: View) {
        etOpeningHours = view.findViewById(R.id.et_opening_hours)
        openOpeningHours = view.findViewById(R.id.opening_hours_site)
        layoutOpeningHours = view.findViewById(R.id.txt_input_layout_opening_hours)
        etPhone = view.findViewById(R.id.et_phone)
        layoutPhone = view.findViewById(R.id.txt_input_layout_phone)
        etEmail = view.findViewById(R.id.et_email)
        layoutEmail = view.findViewById(R.id.txt_input_layout_email)
        etWebsite = view.findViewById(R.id.et_website)
        layoutWebsite = view.findViewById(R.id.txt_input_layout_website)
        etFacebook = view.findViewById(R.id.et_facebook)
        layoutFaceBook = view.findViewById(R.id.txt_input_layout_facebook)

        val labelOpeningHours = view.findViewById<MaterialTextView>(R.id.opening_hours_label)
        // The separate label takes the input layout's hint color so both look alike.
        labelOpeningHours.setTextColor(layoutOpeningHours.hintTextColor)
    }

    /**
     * Builds the help line from plain text followed by a blue, underlined, clickable part. Tapping
     * that part opens an external page of opening-hours examples through an ACTION_VIEW intent.
     */
    private fun openHourSiteAddSpan() {
        val textHalfFromString = resources.getText(R.string.opening_hours_format_site)
        val textHalfClickHere: CharSequence = resources.getText(R.string.opening_hours_format_click_here)

        val textToShow = SpannableStringBuilder()
        textToShow.append(textHalfFromString)

        val spannableString = SpannableString(textHalfClickHere)
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val i = Intent(Intent.ACTION_VIEW )
                i.data = Uri.parse("https://wiki.openstreetmap.org/wiki/Key:opening_hours#Simple_examples")
                startActivity(i)
            }
        }, 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(Color.BLUE), 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0)
        textToShow.append(spannableString)
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        openOpeningHours.movementMethod = LinkMovementMethod.getInstance()
        openOpeningHours.text = textToShow
    }

    /**
     * Checks run in the order phone, email, opening hours and stop at the first failure. Fields
     * after a failing one keep their previous error state. A phone or email failure also moves
     * focus to that field.
     */
    override fun validData(): Boolean {
        if (!validPhone()) {
            return false
        }
        if (!validEmail()) {
            return false
        }
        if (!validOpeningHours()) {
            return false
        }
        return true
    }

    /**
     * An empty field always passes because the value is optional. Otherwise the result depends
     * only on the flag from the last calculation. Both passing branches clear the error.
     */
    private fun validOpeningHours(): Boolean {
        if (etOpeningHours.text.toString().isEmpty()) {
            layoutOpeningHours.error = null
            return true
        } else if (isValidOpeningHours) {
            layoutOpeningHours.error = null
            return true
        } else {
            layoutOpeningHours.error = getString(R.string.invalid_opening_hours)
        }
        return false
    }

    /**
     * An empty phone passes. Length is checked before the pattern, so with a maximum of 15, a
     * 20-character entry gets the length message even if it also fails the pattern. Unlike email,
     * the text is not trimmed.
     */
    private fun validPhone(): Boolean {
        val phone = etPhone.text ?: ""
        val maxPhoneSize = resources.getInteger(R.integer.max_phone)
        var errorText = ""
        var isValid = false
        if (phone.isEmpty()) {
            layoutPhone.error = null
            isValid = true
        } else {
            if (phone.length > maxPhoneSize) {
                errorText = getString(R.string.max_numbers_of_characters, maxPhoneSize.toString())
            } else if (!Patterns.PHONE.matcher(phone).matches()) {
                errorText = getString(R.string.enter_valid, getString(R.string.phone_number))
            }
            if (errorText.isEmpty()) {
                layoutPhone.error = null
                isValid = true
            } else {
                etPhone.requestFocus()
                layoutPhone.error = errorText
            }
        }
        return isValid

    }

    private fun validEmail(): Boolean {
        // Surrounding whitespace is removed before the length and format checks. An email of only
        // spaces therefore counts as empty and passes.
        val email = etEmail.text?.trim() ?: ""
        val maxEmailSize = resources.getInteger(R.integer.max_email)
        var errorText = ""
        var isValid = false
        if (email.isEmpty()) {
            layoutEmail.error = null
            isValid = true
        } else {
            if (email.length > maxEmailSize) {
                errorText = getString(R.string.max_numbers_of_characters, maxEmailSize.toString())
            } else if (!Utils.isValidEmail(email.toString())) {
                errorText = getString(R.string.enter_valid, getString(R.string.email_address))
            }
            if (errorText.isEmpty()) {
                layoutEmail.error = null
                isValid = true
            } else {
                etEmail.requestFocus()
                layoutEmail.error = errorText
            }
        }
        return isValid
    }

    /**
     * Without an access token, nothing happens and no progress is shown. Otherwise progress is
     * shown and the view model's body for this stepType is sent with the "appnettoken" prefix. On
     * success, progress is hidden and the step is marked edited. Errors go to onError. The
     * subscription is kept in disposables.
     */
    override fun saveStep() {
        val accessToken = Preference.getAccessToken(requireContext())
        accessToken?.let {
            val onSuccessEditStep: ((ResponseBody) -> Unit) = {
                val goToNext: () -> Unit = {
                    viewModel.wasEdited = true
                    xPointFragmentsListener?.let {
                        it.updateStep(stepType)
                        // The success message appears only when a listener is attached. wasEdited
                        // is set either way.
                        showMessage(getString(R.string.changes_successfully_saved, (stepNumber + 1).toString()))
                    }
                }
                toggleProgress(LoadPage.HIDE_PROGRESS)
                goToNext()
            }
            toggleProgress(LoadPage.SHOW_PROGRESS, getString(R.string.saving_step))
            disposables.add(Repository.MyArea.createInstance(null, RequestUtils.getCustomHttpClient())
                    .editBusinessStepThree("appnettoken $accessToken", viewModel.getRequestBodyForStep(stepType))
                    .compose(RxHelper().singleTransformer())
                    .subscribe({
                        onSuccessEditStep(it)
                    }, { error ->
                        onError(error)
                    }))
        }
    }

    /**
     * Copies the current text as typed. This sets the LiveData that onViewCreated observes, which
     * writes the same text back into the fields.
     */
    override fun addInfoToViewModel() {
        viewModel.openingHours.value = etOpeningHours.text.toString()
        viewModel.phone.value = etPhone.text.toString()
        viewModel.email.value = etEmail.text.toString()
        viewModel.websiteLink.value = etWebsite.text.toString()
        viewModel.facebookLink.value = etFacebook.text.toString()
    }

    private fun setEditListeners() {
        etOpeningHours.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                // In edit mode the first text change is skipped without validation
                if (checkingFirstTime && viewModel.isEditing) {
                    checkingFirstTime = false
                } else {
                    // A missing latitude or longitude falls back to 0.0 before the values are
                    // passed to the calculator.
                    openingHoursValidator.calculate(newText.toString(), viewModel.countryCode, viewModel.lat.value ?: 0.0, viewModel.lon.value ?: 0.0 )
                }
            }
        })
        etPhone.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                // Runs on every change, so an invalid phone shows its error and takes focus while
                // the user is still typing.
                validPhone()
            }
        })
        etEmail.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                // Runs on every change, so the email error updates live and an invalid email takes
                // focus.
                validEmail()
            }
        })
    }
}
