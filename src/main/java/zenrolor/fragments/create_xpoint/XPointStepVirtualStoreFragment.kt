/*
 * Collects the optional publisher and store-link fields and an optional apk file for the last
 * xPoint step, validates them, and then runs a chain of network steps. Each edit text mirrors a
 * LiveData in CreateEditXPointVM through observers, its own validator runs on every text change
 * and validData runs them all, and addInfoToViewModel writes the values back. After saveStep
 * (editing) or sendForm (creating) succeeds, uploadApk either uploads the selected apk, deletes
 * the stored one, or skips both. Each branch that succeeds or fails softly ends in
 * uploadVideoIfNeeded, which either starts UploadVideoUtils or calls actionAfterUploadVideo
 * directly. That method closes the flow with a saved message or an alert.
 */
package zenrolor.fragments.create_xpoint

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer

import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import com.google.gson.JsonObject

import components.CustomTextWatcher
import components.ProgressRequestBody
import components.RequestBodyListener

import constants.Constants

import extensions.getFileName
import extensions.getSizeInMb

import io.reactivex.Observable
import io.reactivex.Single

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import utils.MessageUtils
import utils.Preference
import utils.Repository
import utils.RequestUtils
import utils.RxHelper

import zenrolor.UploadVideoInfo
import zenrolor.UploadVideoUtils
import zenrolor.enums.LoadPage
import zenrolor.enums.StepType
import zenrolor.enums.VideoUploadStatus
import zenrolor.interfaces.UploadVideoListener
import zenrolor.models.UploadApkException
import zenrolor.models.XPointDetails
import zenrolor.view_models.CreateEditXPointVM

/**
 * @see XPointStepFragment
 * @see [CreateEditXPointVM]
 * */

open class XPointStepVirtualStoreFragment : XPointStepFragment(), View.OnClickListener, UploadVideoListener {
    override var className: String = XPointStepVirtualStoreFragment::class.java.simpleName
    /**
     * Holds the xPoint returned by sendForm. It is set only on the create path and read by
     * actionAfterUploadVideo to build the final alert, so it stays null while editing.
     */
    private var createdXPoint: XPointDetails? = null
    /**
     * Kept so that clearUploadVideo can detach it from the fragment lifecycle once an upload
     * callback reports the end. It is null whenever no video upload has been started or after one
     * has finished.
     */
    private var uploadVideoUtils: UploadVideoUtils? = null
    /**
     * Ties the chooser started in selectApk to the branch in onActivityResult that accepts its
     * result.
     */
    private val requestCodeApk = 5009
    /**
     * Set only in onActivityResult and read by uploadApkObservable as the content to copy and
     * send.
     */
    private var selectedApkUri: Uri? = null
    /**
     * Limit in megabytes, compared in uploadApkObservable against the size of the cached copy. A
     * copy reported as 150 exceeds it and fails with UploadApkException before any request is
     * sent.
     */
    private val maxApkSize = 100
    /**
     * Null until an apk upload finishes in this fragment instance, then true or false. It is
     * passed to getSpannableString so the creation alert can reflect the apk result.
     */
    private var uploadApkSuccess: Boolean? = null

    // public override variables
    override var isLastPage: Boolean = true
    override var containerId: Int = R.id.container_step_five
    override var toolBarTitleResId: Int = R.string.title_step_five
    override var stepType: StepType = StepType.VIRTUAL_STORE
    /**
     * Zero-based index of this step. actionAfterUploadVideo shows stepNumber + 1, so the saved
     * message names step 5.
     */
    override var stepNumber: Int = 4

    /**
     * Each layout and edit-text pair belongs to one field: text is read from the edit text, and
     * errors are set on the layout. All of them are assigned in findViews, and reading one before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var layoutPublisherName: TextInputLayout
    private lateinit var layoutPublisherWebsite: TextInputLayout
    private lateinit var layoutPlayMarketPage: TextInputLayout
    private lateinit var layoutAndroidBundle: TextInputLayout
    private lateinit var layoutStorePage: TextInputLayout
    private lateinit var layoutIosBundle: TextInputLayout
    private lateinit var layoutAmazonPage: TextInputLayout
    private lateinit var etPublisherName: TextInputEditText
    private lateinit var etPublisherWebsite: TextInputEditText
    private lateinit var etPlayMarketPage: TextInputEditText
    private lateinit var etAndroidBundle: TextInputEditText
    private lateinit var etStorePage: TextInputEditText
    private lateinit var etIosBundle: TextInputEditText
    private lateinit var etAmazonPage: TextInputEditText
    private lateinit var txtSelectedApk: MaterialTextView
    private lateinit var btnSelectApk: MaterialButton
    private lateinit var btnDeleteApk: MaterialButton

    /**
     * Use of fragment initializing view.
     *
     * @param inflater use for initializing view.
     * @param container layout when fragment adds in realtime.
     * @param savedInstanceState bundle when fragment recreate after destroying or rotation change etc.
     * @return returning inflated view.
     * */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the returned view is attached by the fragment itself.
        val view = inflater.inflate(R.layout.layout_create_business_five_fragment, container, false)
        // Must run before the click listeners below, which read the lateinit buttons that
        // findViews assigns.
        findViews(view)
        btnSelectApk.setOnClickListener(this)
        btnDeleteApk.setOnClickListener(this)
        // Stays hidden until the selectedApkFileName observer sees a real file name. INVISIBLE,
        // unlike GONE, keeps the button's space in the layout.
        btnDeleteApk.visibility = View.INVISIBLE
        // This fragment never reads the switch, so GONE removes it together with its space.
        view.findViewById<SwitchMaterial>(R.id.sw_has_virtual_store).visibility = View.GONE
        return view
    }

    /**
     * Dispatches by view id. A null view or any other id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_select_apk -> {
                selectApk()
            }

            R.id.btn_delete_apk -> {
                // Setting the name back to the hint string is what the observer in onViewCreated
                // treats as no file, so the delete button is hidden and the hint text is shown.
                viewModel.selectedApkFileName.value = getString(R.string.hint_no_application_selected)
            }
        }
    }

    /**
     * Use of fragment finding views by id.
     *
     * @param view view for Finding EditTexts and other views.
     * */
    open fun findViews(view: View) {
        etPublisherName = view.findViewById(R.id.et_publisher_name)
        layoutPublisherName = view.findViewById(R.id.txt_input_layout_publisher_name)
        etPublisherWebsite = view.findViewById(R.id.et_publisher_website)
        layoutPublisherWebsite = view.findViewById(R.id.txt_input_layout_publisher_website)
        etPlayMarketPage = view.findViewById(R.id.et_playmarket_page)
        layoutPlayMarketPage = view.findViewById(R.id.txt_input_layout_playmarket_page)
        etAndroidBundle = view.findViewById(R.id.et_android_bundle)
        layoutAndroidBundle = view.findViewById(R.id.txt_input_layout_android_bundle)
        etStorePage = view.findViewById(R.id.et_store_page)
        layoutStorePage = view.findViewById(R.id.txt_input_layout_store_page)
        etIosBundle = view.findViewById(R.id.et_ios_bundle)
        layoutIosBundle = view.findViewById(R.id.txt_input_layout_ios_bundle)
        etAmazonPage = view.findViewById(R.id.et_amazon_page)
        layoutAmazonPage = view.findViewById(R.id.txt_input_layout_amazon_page)
        txtSelectedApk = view.findViewById(R.id.txt_selected_apk)
        btnSelectApk = view.findViewById(R.id.btn_select_apk)
        btnDeleteApk = view.findViewById(R.id.btn_delete_apk)
    }

    /**
     * Observes the view model data and adds the text watchers.
     *
     * @param view returned by onCreateView() method.
     * @param savedInstanceState bundle when fragment recreate after destroying or rotation change etc.
     * */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are bound to this fragment's view lifecycle, so they are removed when the
        // view is destroyed.
        viewLifecycleOwner.let { owner ->
            viewModel.apply {
                // Each observer copies the view-model value into its edit text, so values kept in
                // CreateEditXPointVM reappear after the view is recreated. Every setText also
                // reaches the text watcher of that field.
                appPublisherName.observe(owner, Observer { name ->
                    etPublisherName.setText(name)
                })
                publisherWebsite.observe(owner, Observer { name ->
                    etPublisherWebsite.setText(name)
                })
                playMarketLink.observe(owner, Observer { name ->
                    etPlayMarketPage.setText(name)
                })
                androidBundle.observe(owner, Observer { name ->
                    etAndroidBundle.setText(name)
                })
                iosLink.observe(owner, Observer { name ->
                    etStorePage.setText(name)
                })
                iosBundle.observe(owner, Observer { name ->
                    etIosBundle.setText(name)
                })
                amazonLink.observe(owner, Observer { name ->
                    etAmazonPage.setText(name)
                })
                selectedApkFileName.observe(owner, Observer { fileName ->
                    if (fileName == getString(R.string.hint_no_application_selected)) {
                        btnDeleteApk.visibility = View.INVISIBLE
                    } else {
                        btnDeleteApk.visibility = View.VISIBLE
                    }
                    txtSelectedApk.text = fileName
                })
            }
        }
        // The view's observers deliver their values once the view starts, after these listeners
        // are added, so restored values run validation as later updates do.
        setEditTextListeners()
    }

    /**
     * @param requestCode allows you to identify who this result came from.
     * @param resultCode whether the second activity completed its work successfully or not.
     * @param data intent.
     * */
    @SuppressLint("LogNotTimber")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for requestCodeApk is handled. A cancelled chooser or another
        // request code leaves the previous selection as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestCodeApk) {
                // Without a context the fragment is detached, and the result is dropped.
                context?.let { context ->
                    val uri = data?.data
                    if (uri != null) {
                        // The uri is stored before the name lookup. It is therefore kept even when
                        // getFileName returns null, although the shown name then stays unchanged.
                        selectedApkUri = uri
                        val fileName = uri.getFileName(context)
                        if (fileName != null) {
                            // Setting the LiveData fires the observer in onViewCreated, which
                            // shows the name and the delete button.
                            viewModel.selectedApkFileName.value = fileName
                        } else {
                            Log.e(Constants.GLOBAL_TAG, "$className.onActivityResult received uri is null")
                        }
                    } else {
                        Log.e(Constants.GLOBAL_TAG, "$className.onActivityResult received uri is null")
                    }
                }
            }
        }
    }

    /**
     * Use for adding TextWatchers to the layout.
     * */
    private fun setEditTextListeners() {
        // Each watcher re-runs only its own field's validator, so an error appears and clears
        // while the user types. Because a failing validator calls requestFocus, focus stays in the
        // field being edited while its value is invalid.
        etPublisherName.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                validPublisherName()
            }
        })

        etPublisherWebsite.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                validPublisherWebsite()
            }
        })

        etPlayMarketPage.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                validPlayMarketPage()
            }
        })

        etAndroidBundle.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                validAndroidBundle()
            }
        })

        etStorePage.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                validAppStorePage()
            }
        })

        etIosBundle.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                validIosBundle()
            }
        })

        etAmazonPage.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                validAmazonStorePage()
            }
        })
    }

    /**
     * Check if all data is valid.
     *
     * @return whether are valid data or no.
     * */
    override fun validData(): Boolean {
        // The checks run in screen order and stop at the first failure. Only that field gets its
        // error and the focus, and later fields keep whatever error state they already had.
        if (!validPublisherName()) return false
        if (!validPublisherWebsite()) return false
        if (!validPlayMarketPage()) return false
        if (!validAndroidBundle()) return false
        if (!validAppStorePage()) return false
        if (!validIosBundle()) return false
        if (!validAmazonStorePage()) return false
        return true
    }

    /**
     * Check if publisher name field is valid.
     *
     * @return whether data is valid or no.
     * */
    private fun validPublisherName(): Boolean {
        // Null text counts as empty. An empty value is accepted and clears the error, and any
        // other value is checked only for length against max_publisher. One character over the
        // limit gives the max-characters message and focus.
        val publisherName = etPublisherName.text ?: ""
        val maxLength = resources.getInteger(R.integer.max_publisher)
        return if (publisherName.isEmpty()) {
            layoutPublisherName.error = null
            true
        } else if (publisherName.length > maxLength) {
            layoutPublisherName.error = getString(R.string.max_numbers_of_characters, maxLength.toString())
            etPublisherName.requestFocus()
            false
        } else {
            layoutPublisherName.error = null
            true
        }
    }

    /**
     * Check if publisher website field is valid.
     *
     * @return whether data is valid or no.
     * */
    private fun validPublisherWebsite(): Boolean {
        // The when yields an error message, or "" when the value is valid. apply then sets or
        // clears the layout error from that string, and isEmpty turns it into the result. Length
        // is tested before the pattern, so an over-long value reports the length message even if
        // it would also fail the pattern.
        val url = etPublisherWebsite.text ?: ""
        val maxLength = resources.getInteger(R.integer.max_url)
        if (url.isEmpty()) {
            layoutPublisherWebsite.error = null
            return true
        }
        return when {
            url.length > maxLength -> {
                getString(R.string.max_numbers_of_characters, maxLength.toString())
            }
            // matches() needs the whole text to fit Patterns.WEB_URL, so example.com passes while
            // example com fails.
            !Patterns.WEB_URL.matcher(url).matches() -> {
                getString(R.string.validate_false_website)
            }
            else -> ""
        }.apply {
            if (this.isEmpty()) {
                layoutPublisherWebsite.error = null
            } else {
                layoutPublisherWebsite.error = this
                etPublisherWebsite.requestFocus()
            }
        }.isEmpty()
    }

    /**
     * Check if play market page field is valid.
     *
     * @return whether data is valid or no.
     * */
    private fun validPlayMarketPage(): Boolean {
        // Same rule and order as validPublisherWebsite against max_url. Any web URL passes,
        // whichever site it points to.
        val url = etPlayMarketPage.text ?: ""
        val maxLength = resources.getInteger(R.integer.max_url)
        if (url.isEmpty()) {
            layoutPlayMarketPage.error = null
            return true
        }
        return when {
            url.length > maxLength -> {
                getString(R.string.max_numbers_of_characters, maxLength.toString())
            }
            !Patterns.WEB_URL.matcher(url).matches() -> {
                getString(R.string.validate_false_website)
            }
            else -> ""
        }.apply {
            if (this.isEmpty()) {
                layoutPlayMarketPage.error = null
            } else {
                layoutPlayMarketPage.error = this
                etPlayMarketPage.requestFocus()
            }
        }.isEmpty() // If empty - valid page
    }

    /**
     * Check if android bundle field is valid.
     *
     * @return whether data is valid or no.
     * */
    private fun validAndroidBundle(): Boolean {
        // Only emptiness and length against max_android_bundle are checked. The characters of the
        // bundle are not checked.
        val bundle = etAndroidBundle.text ?: ""
        val maxLength = resources.getInteger(R.integer.max_android_bundle)
        return if (bundle.isEmpty()) {
            layoutAndroidBundle.error = null
            true
        } else if (bundle.length > maxLength) {
            layoutAndroidBundle.error = getString(R.string.max_numbers_of_characters, maxLength.toString())
            etAndroidBundle.requestFocus()
            false
        } else {
            layoutAndroidBundle.error = null
            true
        }
    }

    /**
     * Check if app store page field is valid.
     *
     * @return whether data is valid or no.
     * */
    private fun validAppStorePage(): Boolean {
        // Same length-then-WEB_URL rule as the other link fields, reporting on layoutStorePage.
        val url = etStorePage.text ?: ""
        val maxLength = resources.getInteger(R.integer.max_url)
        if (url.isEmpty()) {
            layoutStorePage.error = null
            return true
        }
        return when {
            url.length > maxLength -> {
                getString(R.string.max_numbers_of_characters, maxLength.toString())
            }
            !Patterns.WEB_URL.matcher(url).matches() -> {
                getString(R.string.validate_false_website)
            }
            else -> ""
        }.apply {
            if (this.isEmpty()) {
                layoutStorePage.error = null
            } else {
                layoutStorePage.error = this
                etStorePage.requestFocus()
            }
        }.isEmpty()
    }

    /**
     * Validate iOS Bundle field is valid.
     *
     * @return whether data is valid or no.
     * */
    private fun validIosBundle(): Boolean {
        // Like validAndroidBundle, this checks only length, here against max_ios_bundle.
        val bundle = etIosBundle.text ?: ""
        val maxLength = resources.getInteger(R.integer.max_ios_bundle)
        return if (bundle.isEmpty()) {
            layoutIosBundle.error = null
            true
        } else if (bundle.length > maxLength) {
            layoutIosBundle.error = getString(R.string.max_numbers_of_characters, maxLength.toString())
            etIosBundle.requestFocus()
            false
        } else {
            layoutIosBundle.error = null
            true
        }
    }

    /**
     * Validate Amazon store page field is valid.
     *
     * @return whether data is valid or no.
     * */
    private fun validAmazonStorePage(): Boolean {
        // Same length-then-WEB_URL rule as the other link fields, reporting on layoutAmazonPage.
        val url = etAmazonPage.text ?: ""
        val maxLength = resources.getInteger(R.integer.max_url)
        if (url.isEmpty()) {
            layoutAmazonPage.error = null
            return true
        }
        return when {
            url.length > maxLength -> {
                getString(R.string.max_numbers_of_characters, maxLength.toString())
            }
            !Patterns.WEB_URL.matcher(url).matches() -> {
                getString(R.string.validate_false_website)
            }
            else -> ""
        }.apply {
            if (this.isEmpty()) {
                layoutAmazonPage.error = null
            } else {
                layoutAmazonPage.error = this
                etAmazonPage.requestFocus()
            }
        }.isEmpty()
    }

    /**
     * Save data to the view model.
     * */
    override fun addInfoToViewModel() {
        // Copies every field into CreateEditXPointVM as a string. This also updates the LiveData
        // that the observers in onViewCreated write back into the same edit texts.
        val publisherName = etPublisherName.text.toString()
        viewModel.appPublisherName.value = publisherName

        var publisherWebsite = etPublisherWebsite.text.toString()
        if (publisherWebsite.isNotEmpty() && !publisherWebsite.startsWith("http")) {
            publisherWebsite = "http://$publisherWebsite"
        }
        viewModel.publisherWebsite.value = publisherWebsite

        viewModel.playMarketLink.value = etPlayMarketPage.text.toString()

        viewModel.androidBundle.value = etAndroidBundle.text.toString()

        viewModel.iosLink.value = etStorePage.text.toString()

        viewModel.iosBundle.value = etIosBundle.text.toString()

        viewModel.amazonLink.value = etAmazonPage.text.toString()
    }

    /**
     * Save step.
     * */
    override fun saveStep() {
        // Edit path. Nothing is sent, and no progress is shown, if the fragment has no context or
        // no stored access token. On success the chain continues to uploadApk through
        // onSuccessEditStep, and on failure onError runs and the chain stops.
        context?.let { context ->
            Preference.getAccessToken(context)?.let { accessToken ->
                viewModel.getRequestBodyForStep(stepType).let { requestBody ->
                    toggleProgress(LoadPage.SHOW_PROGRESS, "Save Step")
                    // The subscription is kept in disposables with the fragment's other requests.
                    // The token is sent with the appnettoken prefix.
                    disposables.add(
                        Repository.MyArea.createInstance(
                            null,
                            RequestUtils.customHttpClient
                        ).editBusinessStepFive(
                            accessToken = "appnettoken $accessToken",
                            requestBody = requestBody
                        ).compose(RxHelper().singleTransformer()).subscribe({
                            onSuccessEditStep(it)
                        }, {
                            onError(it)
                        }))
                }
            }
        }
    }

    /**
     * Video upload listener callback. Use for listening method when current progress changed..
     *
     * @param any compressing (101) or uploading (102) status, otherwise the last progress.
     * */
    override fun onNextUploadVideo(any: Any) {
        // Only Int values have an effect. 101 and 102 reopen the progress with a label at 0, any
        // other Int, such as 45, moves the bar to that value, and non-Int values are ignored.
        if (any is Int) {
            when (any) {
                101 -> {
                    toggleProgress(LoadPage.SHOW_PROGRESS, "Compressing Video", 0, false)
                }
                102 -> {
                    toggleProgress(LoadPage.SHOW_PROGRESS, "Uploading Video", 0, true)
                }
                else -> {
                    toggleProgress(LoadPage.SET_PROGRESS_AT, progress = any)
                }
            }
        }
    }

    /**
     * Video upload listener callback. Use for listening method if video uploaded successfully.
     * */
    override fun onCompleteUploadVideo() {
        // Detaches the utils before the result is handled, so a later lifecycle event no longer
        // reaches it.
        clearUploadVideo()
        actionAfterUploadVideo(VideoUploadStatus.SUCCESS)
    }

    /**
     * Video upload listener callback. Use for listening method if video failed uploading.
     *
     * @param error throwable for detailed information about error.
     * */
    override fun onFailUploadVideo(error: Throwable) {
        // A failed video still ends in actionAfterUploadVideo, only with FAIL, so the flow closes
        // the same way as on success.
        clearUploadVideo()
        actionAfterUploadVideo(VideoUploadStatus.FAIL)
    }

    /**
     * Use for clearing video upload utils when is not needed why to avoid memory and thread leak.
     * */
    private fun clearUploadVideo() {
        // Pairs with the addObserver call in uploadVideoIfNeeded.
        uploadVideoUtils?.let {
            lifecycle.removeObserver(it)
        }
        uploadVideoUtils = null
    }

    /**
     * On success editing area step.
     *
     * @param result any object.
     * */
    private fun onSuccessEditStep(result: Any?) {
        // result is not read. From here editing continues the same way as creation, with the apk
        // step.
        uploadApk() // Apk will be uploaded/deleted if needed.
    }

    /**
     * Sending form for updating or creating xPoint.
     * */
    override fun sendForm() {
        // Falls back to "" when no listener is attached, which leaves the progress label as just
        // Creating.
        val xpointCategory = xPointFragmentsListener?.let {
            getString(it.getXPointCategoryRes())
        } ?: ""

        toggleProgress(LoadPage.SHOW_PROGRESS, "Creating $xpointCategory")
        disposables.add(
            // Encodes the images of the form, then sends the whole form and returns the created xPoint
            Single.fromCallable(EncodeImagesReference(EncodeImages(this))
            ).flatMap(CreateXPointReference(CreateXPoint(this))
            ).compose(RxHelper().singleTransformer()).subscribe({
                onSuccessCreateXPoint(it)
            }, {
                onError(it)
            })
        )
    }

    /**
     * @param xPoint on success creating xPoint, returns xPoint.
     * */
    private fun onSuccessCreateXPoint(xPoint: XPointDetails) {
        viewModel.resetLocalFields()
        // Stored before uploadApk so that actionAfterUploadVideo can build the creation alert once
        // every upload step is over.
        createdXPoint = xPoint
        uploadApk() // Apk will be uploaded/deleted if needed.
    }

    /**
     * Open file chooser to select apk file
     * */
    @SuppressLint("QueryPermissionsNeeded")
    private fun selectApk() {
        // Both requests filter on the apk MIME type and on openable content. If the device
        // resolves the file-manager pick action, the chooser is built around it and offers the
        // generic GET_CONTENT request as an extra initial choice. Otherwise only the generic
        // request is offered.
        context?.let { context ->
            val apkIntent = Intent(Intent.ACTION_GET_CONTENT)
            apkIntent.type = "application/vnd.android.package-archive"
            apkIntent.addCategory(Intent.CATEGORY_OPENABLE)

            val sIntent = Intent("com.sec.android.app.myfiles.PICK_DATA")
            sIntent.putExtra("CONTENT_TYPE", "application/vnd.android.package-archive")
            sIntent.addCategory(Intent.CATEGORY_OPENABLE)

            val chooserIntent = if (context.packageManager.resolveActivity(sIntent, 0) != null) {
                // it is device with samsung file manager
                Intent.createChooser(sIntent, "Open file").apply {
                    putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(apkIntent))
                }
            } else {
                Intent.createChooser(apkIntent, "Open file")
            }
            // When no activity can handle the chooser, the error is only logged and nothing is
            // shown to the user.
            try {
                startActivityForResult(chooserIntent, requestCodeApk)
            } catch (ex: ActivityNotFoundException) {
                Log.e(Constants.GLOBAL_TAG, "$className.selectApk()" + ex.localizedMessage)
            }
        }
    }

    /**
     * @param status uploading video status like SUCCESS, FAIL, DID_NOT_LOAD;
     * */
    private fun actionAfterUploadVideo(status: VideoUploadStatus) {
        // Final step of both paths. When editing, it marks the model as edited, asks the listener
        // to refresh this step, and shows the saved message. When creating, it needs
        // createdXPoint, a context and a category, and without any of them nothing is shown.
        if (viewModel.isEditing) {
            viewModel.wasEdited = true
            xPointFragmentsListener?.updateStep(stepType)
            val message = getString(R.string.changes_successfully_saved, (stepNumber + 1).toString())
            showMessage(message)
        } else {
            createdXPoint?.let { xPoint ->
                context?.let { context ->
                    xPointFragmentsListener?.getXPointCategoryRes()?.let { xpointCategory ->
                        val bottomSheetListener = DialogInterface.OnClickListener { _, _ ->
                            xPointFragmentsListener?.openCreatedXPoint(xPoint, status)
                        }
                        val description = getString(R.string.info_msg_24_hours, getString(xpointCategory))
                        // DID_NOT_LOAD means no video was attempted, so the alert gets the plain
                        // description and no span.
                        val spannableString = if (status != VideoUploadStatus.DID_NOT_LOAD) {
                            UploadVideoUtils().getSpannableString(description, status, uploadApkSuccess, context)
                        } else null
                        MessageUtils.showAlert(context, message = description, buttonPositiveAction = bottomSheetListener, cancelable = false, spannableString = spannableString)
                    }
                }
            }
        }
    }

    /**
     * Use to upload apk file if selected or delete apk if needed.
     * */
    private fun uploadApk() {
        // Three exclusive branches, chosen by the listener: upload the selected apk, otherwise
        // delete the stored one, otherwise go straight to the video step. With no listener
        // attached, the chain stops here.
        xPointFragmentsListener?.let { xpointListener ->
            if (xpointListener.uploadApkNeeded()) {
                toggleProgress(LoadPage.SHOW_PROGRESS, "Uploading Apk", indeterminate = false)
                // throttleFirst lets through at most one progress value per 500 ms, which keeps
                // the bar from being redrawn on every chunk. Completion and errors still pass
                // through.
                disposables.add(uploadApkObservable().throttleFirst(500, TimeUnit.MILLISECONDS)
                    .compose(RxHelper().observableTransformer()).subscribe({
                        onNextUploadApk(it)
                    }, {
                        onFailUploadApk(it)
                    }, {
                        onCompleteUploadApk()
                    }))
            } else {
                if (xpointListener.deleteApkNeeded()) {
                    toggleProgress(LoadPage.SHOW_PROGRESS, "Deleting Apk")
                    // The delete request carries only the xPoint id as {"id": ...}, with "" when
                    // the view model has no id.
                    val idJson = JsonObject()
                    idJson.addProperty("id", viewModel.id.value ?: "")
                    val idBody = RequestBody.create(
                        MediaType.parse("application/json"), idJson.toString()
                    )
                    disposables.add(
                        Repository.MyArea.getInstance().editBusinessStepFiveDeleteApk(
                            requestBody = idBody
                        ).compose(RxHelper().singleTransformer()).subscribe({
                            onSuccessDeleteApk(it)
                        }, {
                            // A failed delete ends in onError, so this branch never reaches the
                            // video step.
                            onError(it)
                        }))
                } else {
                    uploadVideoIfNeeded()
                }
            }
        }
    }

    /**
     * Use to upload video file if selected.
     * */
    private fun uploadVideoIfNeeded() {
        // A video is uploaded only while creating. When editing, or when no video is needed, the
        // flow goes straight to actionAfterUploadVideo with DID_NOT_LOAD.
        if (!viewModel.isEditing) {
            xPointFragmentsListener?.let { xpointListener ->
                if (xpointListener.uploadVideoNeeded()) {
                    UploadVideoInfo(viewModel.id.value, viewModel.localVideoUri, viewModel.localVideoCoverPath).let { uploadVideoInfo ->
                        uploadVideoUtils = UploadVideoUtils(context, uploadVideoInfo, this).apply {
                            // The utils are registered as an observer of the fragment lifecycle,
                            // and clearUploadVideo removes them once an upload callback arrives.
                            lifecycle.addObserver(this)
                            upload()
                        }
                        // Returning here leaves the closing step to onCompleteUploadVideo or
                        // onFailUploadVideo.
                        return
                    }
                }
            }
        }
        actionAfterUploadVideo(VideoUploadStatus.DID_NOT_LOAD)
    }

    /**
     * Observable for uploading apk. Use for getting percentage and next, complete, error callbacks.
     *
     * @return observable integer.
     * */
    private fun uploadApkObservable(): Observable<Int> {
        // All the work runs inside the subscription: it resolves the inputs, copies the apk into
        // the cache, checks the size and sends the request. Any exception thrown inside the try
        // reaches the subscriber as an UploadApkException with a message for the user. A rejected
        // server response instead ends in a plain Exception.
        return Observable.create<Int> { emitterApk ->
            var copiedFile: File? = null
            try {
                val uri = selectedApkUri ?: throw Exception("selected uri is null")
                val context = context ?: throw Exception("context is null")
                val accessToken = Preference.getAccessToken(context) ?: throw Exception("access token is null")
                val fileName = selectedApkUri?.getFileName(context) ?: throw Exception("getting file name error")
                val cacheDir = context.cacheDir
                // File(fileName).name drops any directory part, so dir/app.apk becomes app.apk in
                // cacheDir. The canonical-parent check then rejects a name such as .., which would
                // still point outside the cache directory.
                val tempFile = File(cacheDir, File(fileName).name)
                if (tempFile.canonicalFile.parentFile != cacheDir.canonicalFile) {
                    throw Exception("invalid file name")
                }
                // Recorded only after the check, so the catch block deletes only a file that lies
                // inside the cache.
                copiedFile = tempFile
                // Copies the selected apk into the cache so it can be sent as a file
                context.contentResolver.openInputStream(uri)?.use { input ->
                    FileOutputStream(tempFile).use { output ->
                        input.copyTo(output)
                    }
                }

                // A size string that does not parse as an Int counts as 0 and passes the limit. A
                // value such as 150 exceeds maxApkSize and fails.
                val maxSize = tempFile.getSizeInMb().toIntOrNull() ?: 0 // In MB

                if (maxSize > maxApkSize) {
                    val maxUploadExceeded = if (viewModel.isEditing) {
                        context?.getString(R.string.max_upload_apk_size, getString(R.string.changes_successfully_saved, 5.toString()), maxApkSize.toString(), getString(R.string.select_another_apk))
                    } else {
                        context?.getString(R.string.max_upload_apk_size, getString(R.string.business_created_success), maxApkSize.toString(), getString(R.string.select_another_apk))
                    }
                    throw UploadApkException(maxUploadExceeded)
                }

                // UploadApkUpdateListener receives emitterApk and is attached to the file part
                // through ProgressRequestBody. Nothing else in this method emits values. The id
                // goes as a text/plain part, with "" if there is none.
                val progressRequestApkListener = UploadApkUpdateListener(emitterApk)
                val id: RequestBody = RequestBody.create(MediaType.parse("text/plain"), viewModel.id.value ?: "")
                val requestApk = RequestBody.create(MediaType.parse("application/octet-stream"), tempFile)
                val fileBody: MultipartBody.Part = MultipartBody.Part.createFormData("file", "", ProgressRequestBody(requestApk, progressRequestApkListener))
                // execute() blocks until the server answers, so the whole copy and send completes
                // inside this subscription.
                val resultImage = Repository.upload().uploadApk(accessToken = "appnettoken $accessToken", id = id, apk = fileBody).execute()
                // The cached copy is removed as soon as the call returns, whether or not the
                // server accepted it.
                tempFile.delete()
                if (resultImage.isSuccessful) {
                    if (!emitterApk.isDisposed) {
                        emitterApk.onComplete()
                    }
                } else {
                    emitterApk.tryOnError(Exception("failed upload apk"))
                }
            } catch (ex: Exception) {
                // Removes a partly or fully copied file. copiedFile is still null when the failure
                // happened before the name check passed.
                copiedFile?.delete()
                // An UploadApkException already carries its message, such as the size-limit text,
                // and is passed on unchanged. Any other exception is replaced by the generic
                // failure message, whose wording depends on the editing flag.
                if (ex is UploadApkException) {
                    emitterApk.tryOnError(ex)
                } else {
                    val maxUploadExceeded = if (viewModel.isEditing) {
                        context?.getString(R.string.failed_to_upload_apk, getString(R.string.changes_successfully_saved), getString(R.string.select_another_apk))
                            ?: ""
                    } else {
                        context?.getString(R.string.failed_to_upload_apk, getString(R.string.business_created_success), getString(R.string.select_another_apk))
                            ?: ""
                    }
                    emitterApk.tryOnError(UploadApkException(maxUploadExceeded))
                }
            }
        }
    }

    /**
     * Observable on complete method.
     * */
    private fun onCompleteUploadApk() {
        toggleProgress(LoadPage.HIDE_PROGRESS)
        uploadApkSuccess = true
        // Records the file now on the server under the name currently shown.
        viewModel.lastUploadedApkFileName = viewModel.selectedApkFileName.value ?: ""
        uploadVideoIfNeeded()
    }

    /**
     * Observable on error method.
     *
     * @param error throwable for detailed information about error.
     * */
    private fun onFailUploadApk(error: Throwable) {
        toggleProgress(LoadPage.HIDE_PROGRESS)
        // A failed apk upload shows the error and still continues to the video step, so the create
        // or edit flow finishes either way.
        uploadApkSuccess = false
        onError(error)
        Log.e(Constants.GLOBAL_TAG, "$className.uploadApk.onFailUpload, ${error.localizedMessage}")
        uploadVideoIfNeeded()
    }

    /**
     * Observable on next method.
     *
     * @param progress represent current progress.
     * */
    private fun onNextUploadApk(progress: Int) {
        toggleProgress(LoadPage.SET_PROGRESS_AT, progress = progress)
    }

    /**
     * On success deleting xPoint apk.
     *
     * @param requestBody with connection status like success, error etc.
     * */
    private fun onSuccessDeleteApk(requestBody: ResponseBody) {
        toggleProgress(LoadPage.HIDE_PROGRESS)
        // Cleared because the server no longer holds an apk for this xPoint after the delete.
        viewModel.lastUploadedApkFileName = ""
        uploadVideoIfNeeded()
    }
}
