/*
 * Drives the basic first step of creating or editing an XPoint: an id, a type with an optional
 * custom subtype, name, tagline, description, keywords, a 16:9 cover image and a cover video. Data
 * flows from the shared viewModel's LiveData into the fields through observers set up in
 * onViewCreated. Edits are checked by per-field validators, and the id is also checked with the
 * server after a one-second pause in typing. saveStep sends the step, then either uploads the
 * picked video through UploadVideoUtils or skips it. Both paths end in actionAfterUploadVideo,
 * which reloads the XPoint details. The idValid flag, the viewModel and the inherited disposables
 * are shared between these flows, and findViews must run before any field is touched.
 */
package zenrolor.fragments.create_xpoint

import activities.DisplayListActivity
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import com.google.gson.JsonObject
import components.CustomTextWatcher
import entities.enums.TypeList
import extensions.getRealPath
import fragments.cropper.CropperRatio
import io.reactivex.Single
import java.io.ByteArrayOutputStream
import java.io.File
import media.activities.VideoPlayerActivity
import media.fragments.MediaFragment
import media.fragments.MediaListener
import media.models.MediaType
import net.talrolor.xmap.R
import okhttp3.RequestBody
import okhttp3.ResponseBody
import utils.Preference
import utils.Repository
import utils.RequestUtils
import utils.RxHelper
import utils.Utils
import zenrolor.UploadVideoInfo
import zenrolor.UploadVideoUtils
import zenrolor.enums.LoadPage
import zenrolor.enums.StepType
import zenrolor.enums.VideoUploadStatus
import zenrolor.helpers.ImageCropManager
import zenrolor.interfaces.IOnBackClicked
import zenrolor.interfaces.UploadVideoListener
import zenrolor.models.XPointDetails

/**
 * Implements the media, upload-progress and back-press callbacks itself, so the helper objects it
 * creates report straight back to this fragment.
 */
abstract class XPointStepBaseFragment : XPointStepFragment(), View.OnClickListener,
    IOnBackClicked, MediaListener, UploadVideoListener {

    override var className = XPointStepBaseFragment::class.java.simpleName
    override var containerId = R.id.container_step_one
    override var toolBarTitleResId = R.string.title_step_one
    override var stepType = StepType.BASIC
    override var stepNumber = 0

    /**
     * Stays null until onResourceTypeLoadSuccess delivers the list; until then, tapping the type
     * button does nothing.
     */
    private var businessTypes: ArrayList<String>? = null
    private var alertVideoOptions: AlertDialog? = null
    /**
     * Non-null only while a video upload is running, so clearUploadVideo can unregister it from
     * the lifecycle afterwards.
     */
    private var uploadVideoUtils: UploadVideoUtils? = null

    private lateinit var etId: TextInputEditText
    private lateinit var etName: TextInputEditText
    private lateinit var etTagLine: TextInputEditText
    private lateinit var etDescription: TextInputEditText
    private lateinit var etKeywords: TextInputEditText
    internal lateinit var imgViewDeleteCover: AppCompatImageView
    internal lateinit var imgViewCover: AppCompatImageView
    private lateinit var layoutName: TextInputLayout
    private lateinit var layoutTagLine: TextInputLayout
    private lateinit var layoutKeywords: TextInputLayout
    internal lateinit var layoutId: TextInputLayout
    private lateinit var containerUrl: ConstraintLayout
    private lateinit var etUrl: TextInputEditText
    private lateinit var imgCopy: AppCompatImageView
    internal lateinit var imgVideoCover: AppCompatImageView
    internal lateinit var imgDeleteVideoCover: AppCompatImageView
    private lateinit var imgSelectImage: AppCompatImageView
    private lateinit var imgSelectVideo: AppCompatImageView
    protected lateinit var layoutSubtype: TextInputLayout
    protected lateinit var etSubtype: TextInputEditText

    private lateinit var txtSelectedType: MaterialTextView
    private lateinit var btnSelectType: MaterialButton
    /**
     * Must match the check in onActivityResult; otherwise the chosen type from DisplayListActivity
     * is ignored.
     */
    private val requestCodeDisplayXPointTypes = 7251
    private lateinit var txtTitleXPointType: MaterialTextView
    /**
     * Together with runnable, this debounces the id check: each id edit cancels the pending post
     * and reposts it for 1000 ms later, so checkId runs only after typing pauses.
     */
    private val handler = Handler()
    private val runnable = Runnable {
        checkId()
    }

    /**
     * Lets removeMediaFragment find the headless MediaFragment that openMedia added under the same
     * tag.
     */
    private val tagMedia = "tag_media"

    override fun onResourceTypeLoadSuccess(result: ArrayList<String>) {
        this.businessTypes = result
    }

    /**
     * Holds the result of the last server uniqueness check, or true when the id equals the current
     * one; validData refuses to save while it is false.
     */
    internal var idValid = true
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(
            R.layout.layout_create_business_one_fragment,
            container,
            false
        )

        // findViews must come first, because setEditListeners and every line below use the
        // lateinit views it assigns.
        findViews(v)
        setEditListeners()

        // The category label fills the placeholder in each hint; when no listener is attached, an
        // empty label is used instead.
        val categoryLabel = xPointFragmentsListener?.run {
            getString(getXPointCategoryRes())
        } ?: ""

        layoutId.hint = getString(R.string.hint_id_x_point, categoryLabel)
        txtTitleXPointType.text = getString(R.string.hint_type_x_point, categoryLabel)
        layoutSubtype.hint = getString(R.string.hint_subtype_x_point, categoryLabel)
        layoutName.hint = getString(R.string.hint_name_x_point, categoryLabel)
        layoutTagLine.hint = getString(R.string.hint_tagline, categoryLabel)
        // The limit is one above max_tagline, so the user can type a single character too many and
        // validTagLine's over-length error can show; with the bare max it could never trigger.
        etTagLine.filters =
            arrayOf(InputFilter.LengthFilter(resources.getInteger(R.integer.max_tagline).plus(1)))
        btnSelectType.setOnClickListener(this)
        imgCopy.setOnClickListener(this)
        imgViewDeleteCover.setOnClickListener {
            onImageCoverDeleteClicked(it)
        }
        imgDeleteVideoCover.setOnClickListener {
            onVideoCoverDeleteClicked(it)
        }
        imgViewCover.setOnClickListener {
            onSelectCoverImageClicked(it)
        }
        imgVideoCover.setOnClickListener {
            onSelectCoverVideoClicked(it)
        }

        // Starting state before any LiveData arrives: no subtype field, no delete buttons, and no
        // URL row (it only appears when editing).
        layoutSubtype.visibility = View.GONE
        imgViewDeleteCover.visibility = View.INVISIBLE
        imgDeleteVideoCover.visibility = View.INVISIBLE
        containerUrl.visibility = View.GONE
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            // Observers are bound to the activity's lifecycle rather than the view's, so they keep
            // firing for as long as the activity lives.
            viewModel.businessType.observe(it) { type ->
                txtSelectedType.text = type
                // Any type containing "custom", in any letter case, reveals the subtype field;
                // validSubType and addTypeAndSubType use the same test.
                if (type.contains("custom", true)) {
                    layoutSubtype.visibility = View.VISIBLE
                } else {
                    layoutSubtype.visibility = View.GONE
                }
            }

            viewModel.subType.observe(it) { subtype ->
                etSubtype.setText(subtype)
            }

            viewModel.title.observe(it) { name ->
                etName.setText(name)
            }

            viewModel.tagLine.observe(it) { tagline ->
                etTagLine.setText(tagline)
            }

            viewModel.description.observe(it) { description ->
                etDescription.setText(description)
            }

            viewModel.coverUrl.observe(it) { url ->
                if (!url.isNullOrEmpty()) {
                    // The cover counts as present only once the image has actually loaded, at
                    // which point the delete button becomes usable.
                    ImageCropManager().loadImageBest(
                        imageView = imgViewCover,
                        url = url,
                        onReady = {
                            viewModel.coverIsEmpty = false
                            imgViewDeleteCover.visibility = View.VISIBLE
                        }
                    )
                }
            }

            viewModel.id.observe(it) { xPointId ->
                if (xPointId != etId.text.toString()) {
                    etId.setText(xPointId)
                }
                // Only an existing XPoint has a shareable address, so the URL row is built from
                // the id and shown only in edit mode.
                if (viewModel.isEditing) {
                    containerUrl.visibility = View.VISIBLE
                    etUrl.setText("https://xpoint.example/$xPointId")
                }
            }

            viewModel.keywords.observe(it) { keywords ->
                etKeywords.setText(keywords)
            }

            viewModel.videoCoverUrl.observe(it) { url ->
                if (!url.isNullOrEmpty()) {
                    ImageCropManager().loadImageBest(
                        imageView = imgVideoCover,
                        url = url,
                        isVideo = true,
                        onReady = {
                            viewModel.videoCoverIsEmpty = false
                            imgDeleteVideoCover.visibility = View.VISIBLE
                        }
                    )
                }
            }

        }

        // In edit mode the id is locked; for a new XPoint the id is checked at once, because its
        // watcher only fires on later edits.
        if (viewModel.isEditing) {
            disable()
        } else {
            checkId()
            viewModel.localVideoUri?.run {
                // restores the preview of a video picked before the view was recreated
                view.post {
                    ImageCropManager().loadImageBest(
                        imageView = imgVideoCover,
                        uri = this,
                        isVideo = true,
                        onReady = {
                            imgDeleteVideoCover.visibility = View.VISIBLE
                        }
                    )
                }
            }
        }
    }

    override fun onDestroyView() {
        // Drops a pending debounced checkId, so it cannot run against views that no longer exist.
        handler.removeCallbacks(runnable)
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Needs a matching request code, RESULT_OK and data; setting businessType then updates the
        // label and subtype visibility through the observer.
        if (requestCode == requestCodeDisplayXPointTypes && resultCode == Activity.RESULT_OK && data != null) {
            val result = data.getStringExtra("key_result")
            result?.let {
                viewModel.businessType.value = it
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_select_type -> {
                // Opens the shared list screen with the loaded types, a default image and a title,
                // and the pick comes back through onActivityResult.
                businessTypes?.let { types ->
                    val context = context ?: return
                    val i = Intent(context, DisplayListActivity::class.java)
                    i.putStringArrayListExtra(
                        "key_data_source_v1",
                        types
                    )
                    i.putExtra(
                        "key_type_list",
                        TypeList.WITH_IMAGE.toString()
                    )
                    i.putExtra(
                        "key_default_img",
                        R.drawable.mapbox_marker_icon_default
                    )
                    i.putExtra(
                        "key_title",
                        "Select Type"
                    )
                    startActivityForResult(
                        i,
                        requestCodeDisplayXPointTypes
                    )
                }
            }

            R.id.img_copy -> {
                context?.let {
                    // Copies the XPoint URL shown in edit mode.
                    Utils.setClipboard(it, etUrl.text.toString(), true)
                }
            }
        }
    }

    override fun onBackClicked(): Boolean {
        // Returns true (the back press is consumed) only when the cropper fragment is present,
        // closing it by popping the back stack; otherwise back handling is left to the caller.
        val fragmentManager = activity?.supportFragmentManager ?: return false

        fragmentManager.let {
            val cropFragment = it.findFragmentByTag(tagCropper)
            if (cropFragment != null) {
                it.popBackStack()
                return true
            }
        }

        return false
    }

    /**
     * Greys out and locks the id field, since an existing XPoint keeps its id.
     */
    private fun disable() {
        context?.run {
            etId.isEnabled = false
            etId.setTextColor(ContextCompat.getColor(this, R.color.gray3))
        }
    }

    private fun onImageCoverClicked(view: View) {
        if (viewModel.coverIsEmpty) {
            return
        }

        ImageCropManager().runImageSlider(view.context, viewModel)
    }

    /**
     * Only Int values are handled: 101 opens a non-determinate "Compressing Video" progress, 102
     * opens an "Uploading Video" one, and any other Int is taken as the progress value to show.
     */
    override fun onNextUploadVideo(any: Any) {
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
     * Success and failure both unregister the uploader first, then continue to the same details
     * reload, each with its own status.
     */
    override fun onCompleteUploadVideo() {
        clearUploadVideo()
        actionAfterUploadVideo(VideoUploadStatus.SUCCESS)
    }

    override fun onFailUploadVideo(error: Throwable) {
        clearUploadVideo()
        actionAfterUploadVideo(VideoUploadStatus.FAIL)
    }

    /**
     * Removing the observer and nulling the field keeps the finished uploader from getting further
     * lifecycle events.
     */
    private fun clearUploadVideo() {
        uploadVideoUtils?.let {
            lifecycle.removeObserver(it)
        }
        uploadVideoUtils = null
    }

    private fun onVideoCoverClicked(view: View) {
        if (viewModel.videoCoverIsEmpty) {
            return
        }

        context?.run {
            val i = Intent(this, VideoPlayerActivity::class.java)
            viewModel.localVideoCoverPath?.let {
                i.putExtra("KEY_VIDEO_FILEPATH", it)
            } ?: viewModel.localVideoUri?.let { videoUri ->
                val filePath = videoUri.getRealPath(this) ?: return
                i.putExtra("KEY_VIDEO_FILEPATH", filePath)
            } ?: run {
                i.putExtra("VIDEO_URL", viewModel.videoCoverUrl.value ?: "")
            }
            this@XPointStepBaseFragment.startActivity(i)
        }
    }

    private fun onSelectCoverImageClicked(view: View) {
        // The crop result comes back through the wrapped callback objects, which are given this
        // fragment and the tapped view.
        openCropper(CropperRatio.RATIO_16_9, CoverImageCropSuccessReference(CoverImageCropSuccess(this, view)))
    }

    private fun onSelectCoverVideoClicked(v: View) {
        v.run {
            // The item index picks the source: 0 opens gallery videos only, 1 opens video capture.
            val options = arrayOf("Gallery", "Camera")
            val alertDialog = MaterialAlertDialogBuilder(context)
            alertDialog.setTitle("Add video from")
            alertDialog.setItems(
                options
            ) { _, which ->
                when (which) {
                    0 -> {
                        openMedia(MediaType.GALLERY_ONLY_VIDEOS)
                    }

                    1 -> {
                        openMedia(MediaType.VIDEO)
                    }
                }
            }

            alertVideoOptions = alertDialog.create()
            alertVideoOptions?.show()
        }
    }

    /**
     * Resets the cover state, so later steps treat the cover as missing and the delete button
     * hides.
     */
    internal fun setupCoverImageForDeleting() {
        viewModel.coverIsEmpty = true
        viewModel.localCoverPath = ""
        imgViewDeleteCover.visibility = View.INVISIBLE
    }

    override fun onMediaWorkFail(msg: String) {
    }

    /**
     * Adds MediaFragment without a container, so it works in the background and reports to this
     * fragment through setMediaListener.
     */
    private fun openMedia(mediaType: MediaType) {
        val fragment = MediaFragment()
        fragment.setMediaListener(this)
        val bundle = Bundle()
        bundle.putInt("key_media_type", mediaType.number)
        fragment.arguments = bundle
        childFragmentManager.beginTransaction().add(fragment, tagMedia).commit()
    }

    /**
     * Removes nothing when no media fragment is attached.
     */
    private fun removeMediaFragment() {
        val fragment = childFragmentManager.findFragmentByTag(tagMedia)
        if (fragment != null) {
            childFragmentManager.beginTransaction().remove(fragment)
                .commit()
        }
    }

    /**
     * Overrides the parent hook to drop the media fragment this fragment added.
     */
    override fun clearFragmentManager() {
        removeMediaFragment()
    }

    override fun onVideoWorkSuccess(path: String) {
        // Captured video files must be below 104857600 bytes: a file of 104857599 bytes passes,
        // while one of exactly 104857600 shows the size message and is dropped.
        if (!checkFileSize(File(path).length())) {
            return
        }

        ImageCropManager().loadImageBest(
            imageView = imgVideoCover,
            videoPath = path,
            isVideo = true,
            onReady = {
                if (viewModel.coverIsEmpty) {
                    // When there is no cover image yet, a frame from the video becomes the cover,
                    // and its Base64 form is stored as well.
                    showVideoFrameAsCoverImage(path, null)
                }

                viewModel.videoCoverIsEmpty = false
                viewModel.localVideoCoverPath = path
                imgDeleteVideoCover.visibility = View.VISIBLE
            }
        )
    }

    override fun onGalleryWorkSuccess(uri: Uri) {
        // use is inline, so this return leaves onGalleryWorkSuccess itself and no preview is
        // loaded; if the descriptor cannot be opened, the size check is skipped.
        context?.contentResolver?.openFileDescriptor(uri, "r")?.use {
            if (!checkFileSize(it.statSize)) {
                return
            }
        }

        ImageCropManager().loadImageBest(
            imageView = imgVideoCover,
            uri = uri,
            isVideo = true,
            onReady = {
                if (viewModel.coverIsEmpty) {
                    showVideoFrameAsCoverImage(null, uri)
                }

                viewModel.videoCoverIsEmpty = false
                viewModel.localVideoUri = uri
                imgDeleteVideoCover.visibility = View.VISIBLE
            }
        )
    }

    override fun showSettings(msg: String) {
    }

    private fun showVideoFrameAsCoverImage(videoPath: String?, uri: Uri?) {
        // A file path wins over a URI; if both are null, the cover is left untouched.
        videoPath?.let {
            ImageCropManager().loadImageBest(
                imageView = imgViewCover,
                videoPath = it,
                isVideo = true,
                onReady = { drawable ->
                    imgViewDeleteCover.visibility = View.VISIBLE
                    convertCoverImageFromVideoToBase64(drawable)
                }
            )
        } ?: uri?.let {
            ImageCropManager().loadImageBest(
                imageView = imgViewCover,
                uri = it,
                isVideo = true,
                onReady = { drawable ->
                    imgViewDeleteCover.visibility = View.VISIBLE
                    convertCoverImageFromVideoToBase64(drawable)
                }
            )
        }
    }

    private fun convertCoverImageFromVideoToBase64(drawable: Drawable?) {
        // Runs on a plain background thread so the full-quality JPEG compression does not block
        // the UI; the result reaches the viewModel only when it finishes.
        Thread {
            try {
                // Drawables that are not BitmapDrawable are skipped, so in that case coverBase64
                // is not set from the frame.
                if (drawable is BitmapDrawable) {
                    val byteArray = ByteArrayOutputStream().use { baos ->
                        drawable.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                        baos.toByteArray()
                    }
                    // Base64.DEFAULT inserts line breaks into long output; the encoded string is
                    // stored as is.
                    val encoded = Base64.encodeToString(byteArray, Base64.DEFAULT)
                    viewModel.coverBase64 = encoded
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    private fun checkFileSize(fileSize: Long): Boolean {
        if (fileSize >= 104857600L) {
            showMessage(R.string.file_size_large)
            return false
        }

        return true
    }

    private fun onVideoCoverDeleteClicked(view: View?) {
        view?.context?.let {
            // The callback clears both video sources and the flag, so a later save sees no local
            // video and the preview becomes blank.
            ImageCropManager().deleteImageBest(it, true, {
                viewModel.localVideoUri = null
                viewModel.localVideoCoverPath = null
                viewModel.videoCoverIsEmpty = true
                imgDeleteVideoCover.visibility = View.INVISIBLE
                imgVideoCover.setImageDrawable(null)
            })
        }
    }

    private fun onImageCoverDeleteClicked(v: View) {
        // Clears the preview first, then resets the cover state shared with other code through
        // setupCoverImageForDeleting.
        ImageCropManager().deleteImageBest(v.context, false, {
            imgViewCover.setImageDrawable(null)
            setupCoverImageForDeleting()
        })
    }

    override fun validData(): Boolean {
        // The cached server result is checked first, then the local format; the validators
        // short-circuit, so only the first failing field gets focus.
        if (!idValid || !validId()) return false
        return validType() && validSubType() && validName() && validTagLine() && validDescription()
                && validKeywords()
    }

    private fun validId(): Boolean {
        val text = etId.text ?: ""
        var hint = ""
        val maxIdLength = resources.getInteger(R.integer.max_x_point_id)
        // The checks run in order and the first failure sets the message: empty, then too long,
        // then characters other than ASCII letters, digits, '-' or '_'. For example, "shop_01"
        // passes and "shop 01" fails on the space.
        if (text.isEmpty()) {
            hint = getString(R.string.required_field)
        } else if (text.length > maxIdLength) {
            hint = getString(R.string.max_numbers_of_characters, maxIdLength.toString())
        } else if (!"^[a-zA-Z0-9-_]*$".toRegex().matches(text)) {
            hint = getString(R.string.only_numbers_and_letters)
        }

        // A pass clears any earlier error, including one left by the server check.
        if (hint.isEmpty()) {
            layoutId.error = null
        } else {
            layoutId.error = hint
            etId.requestFocus()
            return false
        }

        return true
    }

    private fun validType(): Boolean {
        val text = txtSelectedType.text
        if (text.isNullOrEmpty()) {
            val label = xPointFragmentsListener?.run {
                getString(getXPointCategoryRes())
            } ?: ""
            val message = getString(R.string.select_type_from_list, label)
            showMessage(message)
            return false
        }

        return true
    }

    private fun validSubType(): Boolean {
        val subtype = etSubtype.text ?: ""
        val type = txtSelectedType.text ?: ""

        val maxSubTypeLength = resources.getInteger(R.integer.max_x_point_subtype)

        // The subtype is limited only for custom types, and an empty subtype is allowed; for other
        // types, any old error is cleared.
        if (type.contains("custom", true)) {
            if (subtype.length > maxSubTypeLength) {
                val error =
                    getString(R.string.max_numbers_of_characters, maxSubTypeLength.toString())
                layoutSubtype.error = error
                etSubtype.requestFocus()
                return false
            }
        }

        layoutSubtype.error = null
        return true
    }

    private fun validName(): Boolean {
        val text = etName.text ?: ""
        var hint = ""
        val maxNameLength = resources.getInteger(R.integer.max_x_point_name)
        val minNameLength = resources.getInteger(R.integer.min_x_point_name)
        // The name is required and bounded on both sides, with the checks in this order; for
        // example, a name shorter than the minimum gets the min message.
        if (text.isEmpty()) {
            hint = getString(R.string.required_field)
        } else if (text.length > maxNameLength) {
            hint = getString(R.string.max_numbers_of_characters, maxNameLength.toString())
        } else if (text.length < minNameLength) {
            hint = getString(R.string.min_numbers_of_characters, minNameLength.toString())
        }

        if (hint.isEmpty()) {
            layoutName.error = null
        } else {
            layoutName.error = hint
            etName.requestFocus()
            return false
        }

        return true
    }

    private fun validTagLine(): Boolean {
        val text = etTagLine.text ?: ""
        var hint = ""
        val maxTagLineLength = resources.getInteger(R.integer.max_tagline)
        val minTagLineLength = resources.getInteger(R.integer.min_tagline)
        // The tagline is optional: an empty one clears the error and passes, while a non-empty one
        // must fit between the min and max lengths.
        if (text.isEmpty()) {
            layoutTagLine.error = null
            return true
        } else if (text.length > maxTagLineLength) {
            hint = getString(R.string.max_numbers_of_characters, maxTagLineLength.toString())
        } else if (text.length < minTagLineLength) {
            hint = getString(R.string.min_numbers_of_characters, minTagLineLength.toString())
        }

        if (hint.isEmpty()) {
            layoutTagLine.error = null
        } else {
            layoutTagLine.error = hint
            etTagLine.requestFocus()
            return false
        }

        return true
    }

    private fun validDescription(): Boolean {
        val text = etDescription.text ?: ""
        val maxDescriptionLength = resources.getInteger(R.integer.max_x_point_description)
        // An empty description passes; an over-long one fails with focus but sets no error text.
        if (text.isNotEmpty()) {
            if (text.length > maxDescriptionLength) {
                etDescription.requestFocus()
                return false
            }
        } else {
            return true
        }

        return true
    }

    private fun validKeywords(): Boolean {
        val text = etKeywords.text ?: ""
        var hint = ""
        val maxKeywordsLength = resources.getInteger(R.integer.max_keywords)
        // Keywords are optional and only capped by length.
        if (text.isEmpty()) {
            layoutKeywords.error = null
            return true
        } else if (text.length > maxKeywordsLength) {
            hint = getString(R.string.max_numbers_of_characters, maxKeywordsLength.toString())
        }

        if (hint.isEmpty()) {
            layoutKeywords.error = null
        } else {
            layoutKeywords.error = hint
            etKeywords.requestFocus()
            return false
        }

        return true
    }

    override fun saveStep() {
        val context = context ?: return
        // Without a context or a stored access token, saveStep returns with no progress and no
        // request.
        val accessToken = Preference.getAccessToken(context) ?: return
        // encodes the cover of this step, then sends it with the entered data
        val requestBodyFlow = SaveStepEncodeReference(SaveStepCoverEncoder(this, context))
        val rxFlow = SaveStepEditReference(SaveStepUploader(this, accessToken))

        toggleProgress(
            LoadPage.SHOW_PROGRESS, title = getString(R.string.saving_step)
        )

        // The encoder runs as the callable and its result feeds the uploader through flatMap; any
        // error in either stage goes to onError.
        disposables.add(
            Single.fromCallable(requestBodyFlow)
                .flatMap(rxFlow)
                .compose(RxHelper().singleTransformer())
                .subscribe({ _ ->
                    val listener = xPointFragmentsListener
                    // The video upload runs only after the step is saved, and only when the
                    // listener says one is needed; its progress and result come back through the
                    // UploadVideoListener methods.
                    if (listener != null && listener.uploadVideoNeeded()) {
                        val info = UploadVideoInfo(
                            viewModel.id.value, viewModel.localVideoUri,
                            viewModel.localVideoCoverPath
                        )
                        val uploadVideoUtils =
                            UploadVideoUtils(this@XPointStepBaseFragment.context, info, this@XPointStepBaseFragment)
                        // The uploader is registered as a lifecycle observer before the upload
                        // starts, and kept in the field so clearUploadVideo can remove it later.
                        lifecycle.addObserver(uploadVideoUtils)
                        uploadVideoUtils.upload()
                        this@XPointStepBaseFragment.uploadVideoUtils = uploadVideoUtils
                    } else {
                        // With no video to send, the flow goes straight to the details reload.
                        actionAfterUploadVideo(VideoUploadStatus.DID_NOT_LOAD)
                    }
                }) { throwable -> onError(throwable) }
        )
    }

    open fun saveRx(requestBody: RequestBody, accessToken: String): Single<ResponseBody> {
        // Open so other steps can use another endpoint; the token is sent with the "appnettoken "
        // prefix.
        return Repository.MyArea.createInstance(
            null,
            RequestUtils.customHttpClient
        ).editBusinessStepOne(
            "appnettoken $accessToken", requestBody
        )
    }

    private fun checkId() {
        // A badly formatted id is not sent to the server; validId has already shown the error.
        if (!validId()) {
            return
        }

        val id = etId.text.toString()
        xPointFragmentsListener?.let {
            // An id equal to the XPoint's current one is accepted without asking the server.
            if (it.idTheSame(id)) {
                idValid = true
                return
            }

            // Clears any old error before the async result arrives.
            layoutId.error = null
            checkUniqueId(id)
        }
    }

    private fun actionAfterUploadVideo(status: VideoUploadStatus) {
        // The request body holds only the app_id taken from the viewModel at the moment of the
        // call.
        val requestBodyFlow = {
            val json = JsonObject()
            json.addProperty("app_id", viewModel.id.value)
            val requestBody =
                RequestBody.create(okhttp3.MediaType.parse("application/json"), json.toString())
            Repository.MyArea.getInstance().getXPointDetails(requestBody)
        }

        // The loaded details are passed to this wrapped callback; onError handles any failed
        // request.
        val rxFlow = ActionAfterUploadVideoReference(ActionAfterUploadVideoSuccess(this))

        toggleProgress(
            LoadPage.SHOW_PROGRESS, title = getString(R.string.saving_step)
        )

        disposables.add(
            requestBodyFlow.invoke()
                .compose(RxHelper().singleTransformer())
                .subscribe({ details ->
                    rxFlow(details)
                }) { throwable -> onError(throwable) }
        )
    }

    override fun addInfoToViewModel() {
        // Copies the field text into the viewModel; the observers then see the same values that
        // are already on screen.
        viewModel.id.value = etId.text.toString()
        viewModel.title.value = etName.text.toString()
        viewModel.tagLine.value = etTagLine.text.toString()
        viewModel.description.value = etDescription.text.toString()
        viewModel.keywords.value = etKeywords.text.toString()
        addTypeAndSubType()
    }

    open fun addTypeAndSubType() {
        // The subtype is written only for custom types, so for other types the viewModel keeps its
        // previous subtype.
        viewModel.businessType.value = txtSelectedType.text.toString()
        if (txtSelectedType.text.toString().contains("custom", true)) {
            viewModel.subType.value = etSubtype.text.toString()
        }
    }

    private fun checkUniqueId(id: String) {
        val idHint = getString(R.string.hint_id_x_point, xPointFragmentsListener?.run {
            getString(getXPointCategoryRes())
        } ?: "")
        // Any successful reply means the id is free; both outcomes restore the normal hint after
        // the "Checking id..." text.
        val rxNextFlow = { _: Any? ->
            idValid = true
            layoutId.error = null
            layoutId.hint = idHint
        }
        // The error message from the server is shown on the id field, and idValid stays false
        // until a later check passes.
        val rxErrorFlow = { throwable: Throwable ->
            idValid = false
            layoutId.error = throwable.message
            layoutId.hint = idHint
        }

        val jsonObject = JsonObject()
        jsonObject.addProperty("app_id", id)
        val body = RequestBody.create(okhttp3.MediaType.parse("application/json"), jsonObject.toString())
        layoutId.hint = "Checking id..."
        disposables.add(Repository.MyArea.getInstance()
            .checkUniqueIdAvailable(body).compose(RxHelper().singleTransformer())
            .subscribe({ any ->
                rxNextFlow(any)
            }) {
                rxErrorFlow(it)
            }
        )
    }

    /**
     * Open so other steps can bind other layouts; every lateinit view used here must be assigned.
     */
    open fun findViews(view: View) {
        etId = view.findViewById(R.id.et_id)
        layoutId = view.findViewById(R.id.txt_input_layout_id)
        etName = view.findViewById(R.id.et_name)
        layoutName = view.findViewById(R.id.txt_input_layout_name)
        etSubtype = view.findViewById(R.id.et_subtype)
        layoutSubtype = view.findViewById(R.id.txt_input_layout_subtype)
        etTagLine = view.findViewById(R.id.et_tag_line)
        layoutTagLine = view.findViewById(R.id.txt_input_layout_tag_line)
        etDescription = view.findViewById(R.id.et_description)
        etKeywords = view.findViewById(R.id.et_keywords)
        imgViewDeleteCover = view.findViewById(R.id.img_delete_cover)
        imgViewCover = view.findViewById(R.id.img_cover)
        btnSelectType = view.findViewById(R.id.btn_select_type)
        txtSelectedType = view.findViewById(R.id.txt_selected_type)
        layoutKeywords = view.findViewById(R.id.txt_input_layout_keywords)
        txtTitleXPointType = view.findViewById(R.id.txt_title_x_point_type)
        containerUrl = view.findViewById(R.id.container_url)
        etUrl = view.findViewById(R.id.et_url)
        imgCopy = view.findViewById(R.id.img_copy)
        imgVideoCover = view.findViewById(R.id.img_video_cover)
        imgDeleteVideoCover = view.findViewById(R.id.img_delete_video_cover)
        imgSelectImage = view.findViewById(R.id.img_select_image)
        imgSelectVideo = view.findViewById(R.id.img_select_video)
    }

    private fun setEditListeners() {
        etId.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                // Only the id is debounced; the other fields are checked at once on every change.
                handler.removeCallbacks(runnable)
                handler.postDelayed(runnable, 1000)
            }
        })

        etName.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                validName()
            }
        })

        etTagLine.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                validTagLine()
            }
        })

        etDescription.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                validDescription()
            }
        })

        etSubtype.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                validSubType()
            }
        })

        etKeywords.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                validKeywords()
            }
        })
    }
}
