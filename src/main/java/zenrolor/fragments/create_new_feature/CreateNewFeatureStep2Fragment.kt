/*
 * Runs the photo step of creating or editing a feature: five image slots, each a container whose
 * children are found by the tags "add" (the image view) and "delete", with the slot number parsed
 * from the container's own tag. Picks and deletions are written into viewModel.photos.imageN, and
 * the slot's photoNBase64 is set to "disable". sendForm then turns each slot into a Base64 string,
 * adds a cover image and posts both step blocks through the subclass's save. After that it may
 * upload a video, reacting to UploadVideoListener callbacks, before a final alert sets the
 * activity result. saveStep is a separate path that sends only the screens through saveStep2 and
 * then reloads the point's details.
 */
package zenrolor.fragments.create_new_feature

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.Target

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import constants.Constants

import contracts.requests.MyArea

import extensions.addPropertyIfNotEmpty
import extensions.getRealPath

import fragments.cropper.CropperRatio

import io.reactivex.Single

import java.io.ByteArrayOutputStream
import java.io.File

import media.activities.ImageSliderActivity
import media.utils.MediaUtils

import net.talrolor.xmap.R

import okhttp3.MediaType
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
import zenrolor.fragments.create_xpoint.XPointStepFragment
import zenrolor.interfaces.UploadVideoListener
import zenrolor.models.XPointDetails
import zenrolor.models.XPointImage

/**
 * Subclasses supply the network calls (save, saveStep2), the step type and the success text. The
 * fragment itself is the Glide listener for every slot image and the listener for video uploads.
 */
abstract class CreateNewFeatureStep2Fragment : XPointStepFragment(), RequestListener<Drawable>, UploadVideoListener {

    override var containerId: Int = R.id.new_feature_step_2_container
    override var className: String = CreateNewFeatureStep2Fragment::class.java.simpleName
    override var toolBarTitleResId: Int = R.string.new_feature_select_photos
    override var stepNumber: Int = 1
    /**
     * stepNumber is shown as stepNumber + 1 in didCreatePoint, so this step's message reads "2".
     */
    override var isLastPage: Boolean = true

    /**
     * The containers are bound in onCreateView; stepSave and the lookup helpers rely on each one
     * holding a child tagged "add".
     */
    private lateinit var imageContainer0: ViewGroup
    private lateinit var imageContainer1: ViewGroup
    private lateinit var imageContainer2: ViewGroup
    private lateinit var imageContainer3: ViewGroup
    private lateinit var imageContainer4: ViewGroup

    /**
     * Read from the "copy" argument and false when it is absent; stepSave does nothing unless it
     * is true.
     */
    private var copy: Boolean = false

    /**
     * Set only after save succeeds. It receives the uploaded video URL, and actionAfterUploadVideo
     * shows its alert only while this is non-null.
     */
    private var createdXPoint: XPointDetails? = null
    /**
     * Kept so clearUploadVideo can detach it from the lifecycle once the upload ends either way.
     */
    private var uploadVideoUtils: UploadVideoUtils? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        arguments?.let {
            copy = it.getBoolean("copy")
        }
        // Each container is wired to its matching viewModel slot, so the slot's current image is
        // loaded and its click handlers are attached on every view creation.
        return inflater.inflate(R.layout.layout_new_feature_step_2, container, false)!!.apply {
            imageContainer0 = findViewById(R.id.image_container_0)
            imageContainer1 = findViewById(R.id.image_container_1)
            imageContainer2 = findViewById(R.id.image_container_2)
            imageContainer3 = findViewById(R.id.image_container_3)
            imageContainer4 = findViewById(R.id.image_container_4)
            setupImageContainer(imageContainer0, viewModel.photos.image0)
            setupImageContainer(imageContainer1, viewModel.photos.image1)
            setupImageContainer(imageContainer2, viewModel.photos.image2)
            setupImageContainer(imageContainer3, viewModel.photos.image3)
            setupImageContainer(imageContainer4, viewModel.photos.image4)
        }
    }

    /**
     *          Upload Video Listener
     * */

    override fun onNextUploadVideo(any: Any) {
        // 101 and 102 are matched before the general Int branch, so they switch the progress mode
        // instead of being read as a percentage; any other Int, e.g. 55, goes to SET_PROGRESS_AT.
        when (any) {
            101 -> {
                toggleProgress(LoadPage.SHOW_PROGRESS, "Compressing Video", 0, false)
            }
            102 -> {
                toggleProgress(LoadPage.SHOW_PROGRESS, "Uploading Video", 0, true)
            }
            is Int -> {
                toggleProgress(LoadPage.SET_PROGRESS_AT, progress = any)
            }
            is String -> {
                // The String event carries the uploaded video's URL; it is dropped if no point has
                // been created.
                createdXPoint?.videoUrl = any
            }
        }
    }

    /**
     * The observer is cleared before the alert, so a repeated upload starts with a new
     * UploadVideoUtils.
     */
    override fun onCompleteUploadVideo() {
        clearUploadVideo()
        actionAfterUploadVideo(VideoUploadStatus.SUCCESS)
    }

    /**
     * The throwable is not shown; the user only sees the FAIL variant of the success message.
     */
    override fun onFailUploadVideo(error: Throwable) {
        clearUploadVideo()
        actionAfterUploadVideo(VideoUploadStatus.FAIL)
    }

    private fun clearUploadVideo() {
        uploadVideoUtils?.let {
            lifecycle.removeObserver(it)
        }
        uploadVideoUtils = null
    }

    /**
     * In copy mode, each slot not marked "disable" takes the bitmap currently shown in its "add"
     * view, compresses it as JPEG at quality 100 and encodes it with Base64.DEFAULT into
     * photoNBase64. Each slot has its own try, so one failure leaves the other four untouched. If
     * the view shows no BitmapDrawable, the stored value stays as it was.
     */
    override suspend fun stepSave() {
        if (!copy) {
            return
        }
        // setImage writes this value into a slot whenever the user changes it, so user-changed
        // slots are never overwritten here.
        val base64 = "disable"

        try {
            if (viewModel.photo0Base64 != base64) {
                (getIntoViewFromParent(imageContainer0)?.drawable as? BitmapDrawable)?.also {
                    viewModel.photo0Base64 = ByteArrayOutputStream().use { baos ->
                        it.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                        Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            if (viewModel.photo1Base64 != base64) {
                (getIntoViewFromParent(imageContainer1)?.drawable as? BitmapDrawable)?.also {
                    viewModel.photo1Base64 = ByteArrayOutputStream().use { baos ->
                        it.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                        Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            if (viewModel.photo2Base64 != base64) {
                (getIntoViewFromParent(imageContainer2)?.drawable as? BitmapDrawable)?.also {
                    viewModel.photo2Base64 = ByteArrayOutputStream().use { baos ->
                        it.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                        Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            if (viewModel.photo3Base64 != base64) {
                (getIntoViewFromParent(imageContainer3)?.drawable as? BitmapDrawable)?.also {
                    viewModel.photo3Base64 = ByteArrayOutputStream().use { baos ->
                        it.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                        Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            if (viewModel.photo4Base64 != base64) {
                (getIntoViewFromParent(imageContainer4)?.drawable as? BitmapDrawable)?.also {
                    viewModel.photo4Base64 = ByteArrayOutputStream().use { baos ->
                        it.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                        Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called by sendForm with the combined step1VM/step2VM JSON; the emitted details go to
     * onSuccessCreateXPoint.
     */
    abstract fun save(repo: MyArea, requestBody: RequestBody): Single<XPointDetails>

    /**
     * Passed to viewModel.getJsonForStep to build the step1VM block.
     */
    abstract fun createEnum(): StepType

    /**
     * Text for the final alert, chosen by whether the video uploaded, failed or was not needed.
     */
    abstract fun successCreatedMessage(videoStatus: VideoUploadStatus): CharSequence

    override fun addInfoToViewModel() {
        // no need
    }

    /**
     * This step always counts as valid.
     */
    override fun validData(): Boolean {
        return true
    }

    /**
     * The chain runs three steps in order: it builds the five screen strings, posts them with
     * saveStep2, then fetches the point's details again and passes them to didCreatePoint. The
     * saveStep2 response body is ignored, and a failure at any step skips the rest and goes to
     * onError.
     */
    override fun saveStep() {
        toggleProgress(
            LoadPage.SHOW_PROGRESS,
            getString(R.string.saving_step)
        )
        val disposable = Single.fromCallable<JsonArray> {

            // A missing image or URL gives "EMPTY". A URL whose file can't be encoded gives "",
            // e.g. an empty slot → "EMPTY" and an unreadable path → "".
            fun getStringImageFromEntity(xPointImage: XPointImage?): String =
                xPointImage?.url?.let { MediaUtils.getBase64FromPath(it) ?: "" } ?: "EMPTY"

            JsonArray().apply {
                add(getStringImageFromEntity(viewModel.photos.image0))
                add(getStringImageFromEntity(viewModel.photos.image1))
                add(getStringImageFromEntity(viewModel.photos.image2))
                add(getStringImageFromEntity(viewModel.photos.image3))
                add(getStringImageFromEntity(viewModel.photos.image4))
            }
        }
            .flatMap {
                val json = JsonObject()
                json.addProperty("xpointid", viewModel.id.value)
                json.add("screen_base64", it)
                // requireContext runs inside the chain; if the fragment is detached by then, it
                // throws and the error reaches onError.
                val accessToken = Preference.getAccessToken(requireContext())
                val body = RequestBody.create(
                    MediaType.parse("application/json"),
                    json.toString())
                // This call builds its own repository with the custom HTTP client, unlike the
                // other calls here, which use getInstance.
                saveStep2(
                    Repository.MyArea.createInstance(null, RequestUtils.getCustomHttpClient()),
                    "appnettoken $accessToken", body)
            }
            .flatMap {
                val json = JsonObject()
                json.addProperty("app_id", viewModel.id.value)
                val requestBody = RequestBody.create(
                    MediaType.parse("application/json"),
                    json.toString()
                )
                // The details are requested by "app_id", using the same id that was sent as
                // "xpointid".
                Repository.MyArea.getInstance().getXPointDetails(requestBody)
            }
            .compose(RxHelper().singleTransformer())
            .subscribe(
                { didCreatePoint(it) }, { onError(it) }
            )

        disposables.add(disposable)
    }

    /**
     * The activity result is set but the page is not left. Note the extra key "xPoint" here versus
     * "key_x_point_details" in actionAfterUploadVideo.
     */
    private fun didCreatePoint(xPointDetails: XPointDetails) {
        toggleProgress(LoadPage.HIDE_PROGRESS)

        showMessage(getString(R.string.changes_successfully_saved, (stepNumber + 1).toString()))
        activity?.setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("xPoint", xPointDetails)
            putExtra("type", viewModel.subTypeDisplayValue)
        })
    }

    /**
     * The category label is empty when no listener is attached, giving the text "Creating ".
     */
    override fun sendForm() {
        val categoryResource: String = xPointFragmentsListener?.run { getString(getXPointCategoryRes()) } ?: ""
        toggleProgress(LoadPage.SHOW_PROGRESS, "Creating $categoryResource")

        val singles = Single.fromCallable {

            // For each slot, in order, a usable precomputed Base64 wins. Otherwise the file at the
            // image URL is encoded, and a missing file or null URL gives "". The array therefore
            // always has five entries, one per slot index.
            val stringArrayImages: JsonArray = JsonArray().apply {
                if (!viewModel.photo0Base64.isNullOrEmpty() && viewModel.photo0Base64 != "disable") {
                    add(viewModel.photo0Base64)
                } else {
                    val path = viewModel.photos.image0?.url ?: ""
                    if (!File(path).exists()) add("")
                    else add(MediaUtils.getBase64FromPath(path) ?: "")
                }
                if (!viewModel.photo1Base64.isNullOrEmpty() && viewModel.photo1Base64 != "disable") {
                    add(viewModel.photo1Base64)
                } else {
                    val path = viewModel.photos.image1?.url ?: ""
                    if (!File(path).exists()) add("")
                    else add(MediaUtils.getBase64FromPath(path) ?: "")
                }
                if (!viewModel.photo2Base64.isNullOrEmpty() && viewModel.photo2Base64 != "disable") {
                    add(viewModel.photo2Base64)
                } else {
                    val path = viewModel.photos.image2?.url ?: ""
                    if (!File(path).exists()) add("")
                    else add(MediaUtils.getBase64FromPath(path) ?: "")
                }
                if (!viewModel.photo3Base64.isNullOrEmpty() && viewModel.photo3Base64 != "disable") {
                    add(viewModel.photo3Base64)
                } else {
                    val path = viewModel.photos.image3?.url ?: ""
                    if (!File(path).exists()) add("")
                    else add(MediaUtils.getBase64FromPath(path) ?: "")
                }
                if (!viewModel.photo4Base64.isNullOrEmpty() && viewModel.photo4Base64 != "disable") {
                    add(viewModel.photo4Base64)
                } else {
                    val path = viewModel.photos.image4?.url ?: ""
                    if (!File(path).exists()) add("")
                    else add(MediaUtils.getBase64FromPath(path) ?: "")
                }
            }

            // Cover choice, first match wins. 1) A video frame is needed and coverBase64 is set;
            // unlike rule 3, "disable" is not excluded here. 2) A video frame is needed: the file
            // from localVideoUri, or from localVideoCoverPath if the URI is null. A non-null URI
            // whose real path can't be resolved yields "" without trying the cover path. 3)
            // coverBase64 is set and not "disable". 4) The localCoverPath file exists. Otherwise
            // "".
            Pair(
                first = when {
                    viewModel.needToUploadVideoFrameAsCoverImage() && !viewModel.coverBase64.isNullOrEmpty() -> viewModel.coverBase64 ?: ""
                    viewModel.needToUploadVideoFrameAsCoverImage() -> context?.run {
                        val videoFile = viewModel.localVideoUri?.let {
                            File(it.getRealPath(this) ?: "")
                        } ?: viewModel.localVideoCoverPath?.let {
                            File(it)
                        }
                        if (videoFile != null && videoFile.exists()) {
                            MediaUtils.getBase64FromPath(videoFile.absolutePath) ?: ""
                        } else ""
                    } ?: ""
                    !viewModel.coverBase64.isNullOrEmpty() && viewModel.coverBase64 != "disable" -> {
                        viewModel.coverBase64!!
                    }
                    viewModel.localCoverPath?.let { File(it).exists() } == true -> {
                        MediaUtils.getBase64FromPath(viewModel.localCoverPath) ?: ""
                    }
                    else -> ""
                },
                second = stringArrayImages
            )
        }.flatMap {
            val gsonRequest = JsonObject()
            gsonRequest.add("step1VM", viewModel.getJsonForStep(createEnum()).apply {
                addProperty("xpointid", viewModel.id.value ?: "")
                addPropertyIfNotEmpty("cover_910x512_BASE64", it.first)
                // The "EMPTY" video URL marker is sent only when the view model flags the video
                // cover as empty while a cover URL is still held.
                if (viewModel.videoCoverIsEmpty && !viewModel.videoCoverUrl.value.isNullOrEmpty()) {
                    addProperty("cover_910x512_video_url", "EMPTY")
                }
            })
            gsonRequest.add("step2VM", JsonObject().apply {
                add("screen_base64", it.second)
            })

            val body = RequestBody.create(
                MediaType.parse("application/json"),
                gsonRequest.toString()
            )
            save(Repository.MyArea.getInstance(), body)
        }.compose(RxHelper().singleTransformer())
            .subscribe(
                {
                    onSuccessCreateXPoint(it)
                }, {
                    onError(it)
                }
            )

        disposables.add(singles)
    }

    /**
     * The details are stored before the upload starts, so the String callback can set their
     * videoUrl.
     */
    private fun onSuccessCreateXPoint(xPointDetails: XPointDetails) {
        viewModel.resetLocalFields()
        createdXPoint = xPointDetails
        uploadVideoIfNeeded()
    }

    private fun uploadVideoIfNeeded() {

        // Elvis binds tighter than &&, so this reads !isEditing && (listener?.uploadVideoNeeded()
        // ?: false); with no listener, no upload runs.
        val needToUploadVideo = !viewModel.isEditing && xPointFragmentsListener?.uploadVideoNeeded() ?: false

        if (needToUploadVideo) {
            uploadVideoUtils = UploadVideoUtils(
                context,
                UploadVideoInfo(viewModel.id.value, viewModel.localVideoUri, viewModel.localVideoCoverPath),
                this
            ).also {
                // The observer is registered before upload() so it receives lifecycle events
                // during the whole upload.
                lifecycle.addObserver(it)
            }.also {
                it.upload()
            }
        } else {
            actionAfterUploadVideo(VideoUploadStatus.DID_NOT_LOAD)
        }
    }

    /**
     * The alert can't be cancelled, so the user must press the positive button. That button sets
     * the result and moves to the next page; a custom or blank subtype sends customType as "type"
     * instead of the display value.
     */
    private fun actionAfterUploadVideo(videoUploadStatus: VideoUploadStatus) {
        createdXPoint?.let { xPoint ->
            context?.let {
                MessageUtils.showAlert(
                    it,
                    message = "",
                    cancelable = false,
                    successCreatedMessage = successCreatedMessage(videoUploadStatus),
                    actionPositive = DialogInterface.OnClickListener { _, _ ->
                        activity?.setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra("key_x_point_details", xPoint)
                            if (viewModel.subType.value == "" || viewModel.subType.value == "custom") {
                                putExtra("type", viewModel.customType)
                            } else {
                                putExtra("type", viewModel.subTypeDisplayValue)
                            }
                        })
                        xPointFragmentsListener?.goToNextPage()
                    }
                )
            }
        }
    }

    /**
     * Image selection
     * */


    private fun onClickSelectImage(view: View) {
        // A click on an empty slot (null URL) opens a 9:16 cropper and stores the cropped file. A
        // click on a filled slot opens the full-screen slider. Views whose parent tag isn't a
        // number do nothing.
        getIndex(view)?.let {
            if (getXPointImage(it)?.url == null) {

                openCropper(
                    CropperRatio.RATIO_9_16
                ) { uri ->
                    (uri.getRealPath(view.context))?.let { url ->
                        loadImage(url, view as AppCompatImageView)
                        // setImage also marks the slot "disable", so sendForm re-reads this file
                        // instead of any older Base64.
                        setImage(it, XPointImage(url))
                    }
                }
            } else {
                runImageSlider(it)
            }
        }
    }

    /**
     * Deleting loads null into the view. Glide reports that as a failed load, so onLoadFailed
     * hides the delete button. The slot is set to XPointImage(null), whose null URL lets the next
     * click open the cropper again.
     */
    private fun onClickDeleteImage(view: View) {
        getIndex(view)?.let { index ->
            getIntoViewFromChild(view)?.let { intoView ->
                MessageUtils.showAlert(
                    context = view.context,
                    message = getString(R.string.confirmation_delete_image),
                    actionNeutral = R.string.cancel,
                    actionPositive = DialogInterface.OnClickListener { dialog, which ->
                        when (which) {
                            DialogInterface.BUTTON_POSITIVE -> {
                                loadImage(null, intoView)
                                setImage(index, XPointImage(null))
                            }
                            else -> dialog.dismiss()
                        }
                    }
                )
            }
        }
    }

    private fun setupImageContainer(
        imageContainer: ViewGroup,
        xPointImage: XPointImage?
    ) {
        // Only the children tagged "add" and "delete" are wired; any other child is left alone.
        for (index in 0 until imageContainer.childCount) {
            val child = imageContainer.getChildAt(index)
            if (child.tag == "add") {
                child.setOnClickListener { onClickSelectImage(it) }
                loadImage(xPointImage?.url, child as AppCompatImageView)
            } else if (child.tag == "delete") {
                child.setOnClickListener { onClickDeleteImage(it) }
            }
        }
    }

    /**
     * The view's parent container is searched for its "add" child.
     */
    private fun getIntoViewFromChild(view: View): AppCompatImageView? =
        getIntoViewFromParent(view.parent as ViewGroup)

    /**
     * The first child tagged "add" is returned. If that child isn't an AppCompatImageView, the
     * cast throws and null is returned.
     */
    private fun getIntoViewFromParent(imageContainer: ViewGroup): AppCompatImageView? =
        try {
            var view: AppCompatImageView? = null
            val countChildren = imageContainer.childCount
            var i = 0
            while (i < countChildren && view == null) {
                view = imageContainer.getChildAt(i).run {
                    if (tag == "add") this
                    else null
                } as AppCompatImageView?
                i++
            }
            view
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    /**
     * The sibling tagged "delete" is found, so load results can show or hide it.
     */
    private fun getDeleteView(view: View): View? =
        try {
            var result: View? = null
            for (i in 0 until (view.parent as ViewGroup).childCount) {
                val v = (view.parent as ViewGroup).getChildAt(i)
                if (v.tag == "delete") {
                    result = v
                    break
                }
            }
            result
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    /**
     * The slot index comes from the parent container's tag, e.g. tag "3" → 3. A missing or
     * non-numeric tag gives null.
     */
    private fun getIndex(view: View): Int? =
        try {
            ((view.parent as View).tag as String).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    /**
     * Every load reports to this fragment, which keeps the delete button visible only when an
     * image actually loaded.
     */
    fun loadImage(any: Any?, intoView: AppCompatImageView) {
        Glide.with(intoView).load(any).run {
            apply(RequestOptions().placeholder(R.drawable.ic_upload))
        }.listener(this).into(intoView)
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        (target as? DrawableImageViewTarget)?.view?.let { imageView ->
            getDeleteView(imageView)?.visibility = View.INVISIBLE
        }
        // Returning false lets Glide still put the placeholder or error drawable into the view.
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        (target as? DrawableImageViewTarget)?.view?.let { imageView ->
            getDeleteView(imageView)?.visibility = View.VISIBLE
        }
        // Returning false lets Glide set the loaded drawable into the view itself.
        return false
    }

    /**
     * The local path for the slot is used first. If it is empty, the slot's position in screensIdx
     * picks the server URL, e.g. screensIdx [0, 2] and index 2 → screens[1]. An index missing from
     * screensIdx gives "". A bad index or null screens is logged, and the slider is not opened.
     */
    private fun runImageSlider(index: Int) {
        val urlMedia = try {
            viewModel.localScreenPaths[index].run {
                if (isEmpty()) {
                    val i = viewModel.screensIdx.indexOf(index)
                    if (i != -1) {
                        viewModel.screens.value!![i]
                    } else ""
                } else {
                    this
                }
            }
        } catch (e: Exception) {
            Log.e(Constants.GLOBAL_TAG, "$className.runImageSlider, ${e.localizedMessage}")
            return
        }
        startActivity(Intent(context, ImageSliderActivity::class.java).apply {
            putExtra("shouldHideIndicator", true)
            putStringArrayListExtra("images", arrayListOf(urlMedia))
        })
    }

    /**
     * saveStep calls this with an authorization value of "appnettoken " followed by the stored
     * access token.
     */
    abstract fun saveStep2(repo: MyArea, authorization: String, requestBody: RequestBody): Single<ResponseBody>

    /**
     * Indices outside 0..4 have no slot and give null.
     */
    private fun getXPointImage(index: Int): XPointImage? =
        when (index) {
            0 -> viewModel.photos.image0
            1 -> viewModel.photos.image1
            2 -> viewModel.photos.image2
            3 -> viewModel.photos.image3
            4 -> viewModel.photos.image4
            else -> null
        }

    /**
     * Every change to a slot also marks its Base64 "disable", so stepSave skips it and sendForm
     * re-reads its file. Indices outside 0..4 are ignored.
     */
    fun setImage(index: Int, xPointImage: XPointImage?) =
        when (index) {
            0 -> {
                viewModel.photos.image0 = xPointImage
                viewModel.photo0Base64 = "disable"
            }
            1 -> {
                viewModel.photos.image1 = xPointImage
                viewModel.photo1Base64 = "disable"
            }
            2 -> {
                viewModel.photos.image2 = xPointImage
                viewModel.photo2Base64 = "disable"
            }
            3 -> {
                viewModel.photos.image3 = xPointImage
                viewModel.photo3Base64 = "disable"
            }
            4 -> {
                viewModel.photos.image4 = xPointImage
                viewModel.photo4Base64 = "disable"
            }
            else -> {
            }
        }
}
