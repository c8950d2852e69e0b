/*
 * Runs the screen that creates a new post, or edits the existing post passed in the "post"
 * argument, and uploads it as a multipart form. onCreateView fills the fields either from that
 * post or from the last discover city, then wires every click handler. The cover image comes from
 * a full-screen cropper. The video comes from a child MediaFragment that reports back through the
 * MediaListener callbacks. When no cover is set, the video's frame is used as the cover and is
 * Base64-encoded on a background thread into viewModel, which holds all the media state that
 * savePost later reads to build the form.
 */
package posts

import activities.DisplayListActivity
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import components.FloatingAction
import contracts.common.SupportBackStack
import entities.data.applications.PointPost
import extensions.getRealPath
import extensions.toMaxCropSize
import fragments.BaseFragment
import fragments.cropper.CropperRatio
import fragments.cropper.CropperRootFragment
import fragments.cropper.ICropper
import io.reactivex.disposables.CompositeDisposable
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID
import media.fragments.MediaFragment
import media.fragments.MediaListener
import media.models.MediaType
import media.utils.MediaUtils
import net.talrolor.xmap.R
import okhttp3.MultipartBody
import okhttp3.RequestBody
import utils.FileUtil
import utils.Preference
import utils.Repository
import utils.RequestUtils
import utils.RxHelper
import zenrolor.helpers.ImageCropManager

/**
 * Implements MediaListener to receive gallery and camera results from the child media screen, and
 * SupportBackStack so the host can ask canFinish before leaving and clearFragmentManager to drop
 * the media child.
 */
class NewPostFragment : BaseFragment(), MediaListener, SupportBackStack {
    private val tagCropper = "tag_cropper"
    private val tagMedia = "tag_media"
    /**
     * Holds the save-request subscription, and onDestroy clears it, so a response that arrives
     * after destruction does not touch views that no longer exist.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    private lateinit var saveButton: MaterialButton
    private lateinit var typeBtn: MaterialButton
    private lateinit var locationTv: MaterialTextView
    private lateinit var typeContainer: View
    private lateinit var progress: ProgressBar
    private lateinit var selectImg: AppCompatImageView
    private lateinit var deleteVideoCover: AppCompatImageView
    private lateinit var selectVideo: AppCompatImageView
    lateinit var titleTl: TextInputLayout
    lateinit var descriptionTl: TextInputLayout
    lateinit var titleTi: TextInputEditText
    lateinit var descriptionTi: TextInputEditText
    lateinit var imageCover: AppCompatImageView
    private lateinit var videoCover: AppCompatImageView
    lateinit var deleteImg: AppCompatImageView
    lateinit var viewModel: NewPostVM
    /**
     * Non-null means edit mode: it chooses the button label, updatePost instead of postPost, and
     * whether onSuccessSaved returns the saved post to the activity.
     */
    private var postData: PointPost? = null
    private var alertVideoOptions: AlertDialog? = null
    /**
     * True only while a save request is running; canFinish returns its negation, so back
     * navigation is refused mid-upload.
     */
    private var inNonCancelableProgress = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_new_post, container, false)
        postData = arguments?.getParcelable("post")
        viewModel = NewPostVM().apply {
            // A video handed in at launch; onViewCreated shows it only when no post is being
            // edited.
            localVideoUri = FloatingAction.getExternalVideo(arguments)
        }

        // Must run before the postData block below, because that block writes into the views found
        // here.
        findViews(view)
        postData?.let { data ->
            viewModel.coverIsEmpty = false
            // A post with no video URL starts with the video cover marked empty, so savePost sends
            // "EMPTY" for the video unless one is added.
            viewModel.videoCoverIsEmpty = data.anyVideoUrl().isNullOrBlank()
            saveButton.text = getString(R.string.save)
            // Falls back to the URL form of the city for display when the readable name is empty.
            val cityName = if (data.city_name.isEmpty()) {
                data.city_forurl
            } else {
                data.city_name
            }
            deleteImg.visibility = View.VISIBLE
            locationTv.text = cityName
            viewModel.cityForUrl.value = data.city_forurl
            titleTi.setText(data.title)
            descriptionTi.setText(data.description)
            // Looks for a display label equal to data.type. If none matches, it falls back to the
            // first label, "General Message".
            val selectedPostType = typeList.keys.firstOrNull { it == data.type } ?: typeList.keys.first()
            typeBtn.text = selectedPostType
            viewModel.type.value = data.type
            Glide.with(requireContext()).load(data.cover_image_url).into(imageCover)
        } ?: run {
            saveButton.text = getString(R.string.create)
            typeBtn.text = typeList.keys.first()
            // New posts default to the first server value, "general", while the button shows the
            // matching label.
            viewModel.type.value = typeList.values.first()
            viewModel.coverIsEmpty = true
            viewModel.videoCoverIsEmpty = true
            // With no stored city, the location stays blank and cityForUrl stays unset, so
            // savePost adds no city_forurl part.
            Preference.getDiscoverLastCity(requireContext())?.let {
                locationTv.text = it.city
                viewModel.cityForUrl.value = it.cityForUrl
                deleteImg.visibility = View.INVISIBLE
            }
        }
        imageCover.setOnClickListener { onClickSelectCoverImage(it) }
        videoCover.setOnClickListener { onSelectCoverVideoClicked(it) }
        typeBtn.setOnClickListener { displayPostTypes(it) }
        deleteImg.setOnClickListener { onClickDeleteImage(it) }
        deleteVideoCover.setOnClickListener { onVideoCoverDeleteClicked(it) }
        saveButton.setOnClickListener { savePost() }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // In edit mode the existing video's thumbnail is loaded, and its callback shows the delete
        // icon once a frame is available.
        postData?.let { data ->
            val videoUrl = data.anyVideoUrl()

            if (!videoUrl.isNullOrBlank())
                ImageCropManager().loadImageBest(videoCover, videoUrl, isVideo = true) {
                    viewModel.videoCoverIsEmpty = false
                    deleteVideoCover.visibility = View.VISIBLE
                }
        } ?: run {
            viewModel.localVideoUri?.let { uri ->
                uri.path?.let { path ->
                    videoCover.post { onVideoWorkSuccess(path) }
                }
            }
        }
    }

    /**
     * Returns false while a save is in progress.
     */
    override fun canFinish() = !inNonCancelableProgress

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    private fun findViews(view: View) {
        locationTv = view.findViewById(R.id.locationValue)
        typeBtn = view.findViewById(R.id.txt_selected_type)
        typeContainer = view.findViewById(R.id.container_type)
        titleTi = view.findViewById(R.id.txt_title)
        titleTl = view.findViewById(R.id.txt_input_layout_title)
        descriptionTi = view.findViewById(R.id.et_details)
        descriptionTl = view.findViewById(R.id.txt_input_layout_details)
        imageCover = view.findViewById(R.id.image_cover)
        videoCover = view.findViewById(R.id.img_video_cover)
        selectImg = view.findViewById(R.id.img_select_image)
        selectVideo = view.findViewById(R.id.img_select_video)
        deleteImg = view.findViewById(R.id.img_delete_cover_image)
        deleteVideoCover = view.findViewById(R.id.img_delete_video_cover)
        saveButton = view.findViewById(net.talrolor.calldoctors.R.id.save_button)
        progress = view.findViewById(net.talrolor.calldoctors.R.id.progress)
        // While the field has focus its error is cleared. On leaving it blank, the empty-field
        // error is shown. text!! throws if the field has no Editable.
        titleTi.setOnFocusChangeListener { _, hasFocus ->
            validateItem(titleTl, getString(R.string.addfunds_error_empty)) { hasFocus || titleTi.text!!.isNotBlank() }
        }
        descriptionTi.setOnFocusChangeListener { _, hasFocus ->
            validateItem(descriptionTl, getString(R.string.addfunds_error_empty)) { hasFocus || descriptionTi.text!!.isNotBlank() }
        }
    }

    /**
     * Picks a cover image through the cropper and shows it
     */
    private fun onClickSelectCoverImage(view: View) {
        // A 16:9 crop is requested. The cropped URI is turned into a file path, and nothing
        // happens if no path can be resolved.
        openCropper(CropperRatio.RATIO_16_9) { uri ->
            uri.getRealPath(view.context)?.let { path ->
                viewModel.coverBase64 = "disable"
                viewModel.coverHasChanged = true
                ImageCropManager().loadImageBest(imageCover, path) {
                    viewModel.coverIsEmpty = false
                    deleteImg.visibility = View.VISIBLE
                    // The path is recorded only once the image has actually loaded, so savePost
                    // never reads a path whose image did not show.
                    viewModel.localCoverPath = path
                }
            }
        }
    }

    private fun onSelectCoverVideoClicked(view: View) {
        alertVideoOptions = MaterialAlertDialogBuilder(view.context).apply {
            setTitle("Add video from")
            // Index 0 (Gallery) asks for gallery videos only; index 1 (Camera) asks for video
            // capture.
            setItems(arrayOf("Gallery", "Camera")) { _, which ->
                if (which == 0)
                    openMedia(MediaType.GALLERY_ONLY_VIDEOS)
                else if (which == 1)
                    openMedia(MediaType.VIDEO)
            }
        }.create()
        alertVideoOptions?.show()
    }

    private fun openMedia(type: MediaType) {
        // Added as a tagged child with no container, so removeMediaFragment can find it by
        // tagMedia later; the media type travels as its number under "key_media_type".
        MediaFragment().apply {
            setMediaListener(this@NewPostFragment)
            arguments = Bundle().apply { putInt("key_media_type", type.number) }
            this@NewPostFragment.childFragmentManager.beginTransaction()
                    .add(this, tagMedia)
                    .commit()
        }
    }

    /**
     * Does nothing when no media child is attached.
     */
    private fun removeMediaFragment() {
        childFragmentManager.findFragmentByTag(tagMedia)?.let {
            childFragmentManager.beginTransaction().remove(it).commit()
        }

    }

    private fun onClickDeleteImage(view: View) {
        // Together with the null path set below, this makes savePost send "EMPTY" as the cover;
        // "disable" keeps a frame Base64 from being sent instead.
        viewModel.coverHasChanged = true
        viewModel.coverBase64 = "disable"
        ImageCropManager().deleteImageBest(view.context, false) {
            imageCover.setImageDrawable(null)
            // Marking the cover empty lets the next video frame become the cover again.
            viewModel.coverIsEmpty = true
            viewModel.localCoverPath = null
            postData?.cover_image_url = ""
            deleteImg.visibility = View.INVISIBLE
            postData?.cover_image_url = ""
        }
    }

    private fun onVideoCoverDeleteClicked(view: View?) {
        view?.context?.let { context ->
            ImageCropManager().deleteImageBest(context, true) {
                // Clearing both sources and marking the cover empty makes savePost send video
                // "EMPTY" rather than a file.
                viewModel.localVideoUri = null
                viewModel.localVideoCoverPath = null
                viewModel.videoCoverIsEmpty = true
                deleteVideoCover.visibility = View.INVISIBLE
                videoCover.setImageDrawable(null)
            }
        }
    }

    override fun onCancelMediaFragment() {
        super.onCancelMediaFragment()
    }

    override fun onMediaWorkFail(msg: String) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only the post-type list started by displayPostTypes with request code 1001; the
        // chosen string becomes both the button text and the type sent.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            data.getStringExtra("key_result")?.let {
                typeBtn.text = it
                viewModel.type.value = it
            }
        }
    }

    override fun showSettings(msg: String) {
    }

    override fun onVideoWorkSuccess(path: String) {
        // Files over the limit stop here after a message, with no state changed.
        if (!checkFileSize(File(path).length())) return
        val videoInfo = FileUtil.getVideoInfoFromFile(path)
        // Scales the video's own dimensions with toMaxCropSize(910, 512), or uses a plain 910x512
        // when the file's info cannot be read.
        val targetSize = videoInfo?.videoSize()?.toMaxCropSize(910, 512) ?: Size(910, 512)
        ImageCropManager().loadImageBest(videoCover, path, isVideo = true, size = targetSize) { drawable ->
            if (viewModel.coverIsEmpty) showVideoFrameAsCoverImage(drawable)
            viewModel.videoCoverIsEmpty = false
            // savePost prefers this file path over localVideoUri.
            viewModel.localVideoCoverPath = path
            deleteVideoCover.visibility = View.VISIBLE
        }
    }

    override fun onPhotoWorkSuccess(pathAndUri: Pair<String, Uri>) {
        super.onPhotoWorkSuccess(pathAndUri)
    }

    override fun onGalleryWorkSuccess(uri: Uri) {
        // If the descriptor cannot be opened, the size check is skipped and loading continues.
        context?.contentResolver?.openFileDescriptor(uri, "r")?.use {
            // use is inline, so this return leaves onGalleryWorkSuccess itself.
            if (!checkFileSize(it.statSize)) return
        }

        ImageCropManager().loadImageBest(videoCover, uri = uri, isVideo = true) { drawable ->
            if (viewModel.coverIsEmpty) showVideoFrameAsCoverImage(drawable)
            viewModel.videoCoverIsEmpty = false
            // The URI is kept and the file path cleared, so savePost resolves the real path from
            // the URI at save time.
            viewModel.localVideoUri = uri
            viewModel.localVideoCoverPath = null
            deleteVideoCover.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the frame as the cover and the delete icon, and starts the Base64 encoding.
     */
    private fun showVideoFrameAsCoverImage(drawable: Drawable) {
        imageCover.setImageDrawable(drawable)
        deleteImg.visibility = View.VISIBLE
        convertCoverImageFromVideoToBase64(drawable)
    }

    /**
     * Works on a plain thread so JPEG compression does not block the UI. Non-bitmap drawables are
     * skipped.
     */
    private fun convertCoverImageFromVideoToBase64(drawable: Drawable) {
        Thread(Runnable {
            if (drawable !is BitmapDrawable) return@Runnable
            try {
                drawable.bitmap.let { bitmap ->
                    ByteArrayOutputStream()
                            .use { out ->
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                                out.toByteArray()
                            }
                }.let { bytes ->
                    val coverBase64 = Base64.encodeToString(bytes, Base64.DEFAULT)
                    // savePost sends this value in preference to any cover file whenever it is
                    // non-empty and not "disable".
                    viewModel.coverBase64 = coverBase64
                }
            } catch (e: Exception) {
                // On failure, coverBase64 keeps its previous value.
                e.printStackTrace()
            }
        }).start()
    }

    private fun checkFileSize(fileSize: Long): Boolean {
        // The limit is 100 * 1024 * 1024 = 104,857,600 bytes: a file of exactly that size passes,
        // and one byte more is rejected.
        if (fileSize > 100 * 1024 * 1024) {
            showMessage(R.string.file_size_large)
            return false
        }
        return true
    }

    /**
     * Opens the cropper screen and passes the cropped image to [onSuccess]
     */
    fun openCropper(cropperRatio: CropperRatio, onSuccess: (Uri) -> Unit) {
        // Bridges cropper events to this fragment. onSuccess runs only on a successful crop, and
        // failures become a message.
        val listener = object : ICropper {
            override fun onCancel() {}

            override fun clearBackStack() {
                // Pops the activity back stack, which removes the cropper that openCropper added
                // with addToBackStack.
                activity?.supportFragmentManager?.popBackStack()
            }

            override fun onFail(error: Throwable) {
                showMessage(error)
            }

            override fun showSettings(msg: String) {
                this@NewPostFragment.showSettings(msg, null)
            }

            override fun onCropSuccess(croppedImgUri: Uri) {
                onSuccess.invoke(croppedImgUri)
            }
        }
        // The ratio is passed as its number under "key_ration".
        val valueRatio = cropperRatio.number
        CropperRootFragment().apply {
            arguments = Bundle().apply { putInt("key_ration", valueRatio) }
            setCropperListener(listener)
            // Added to the activity's android.R.id.content rather than this fragment's child
            // manager, so the cropper covers the whole screen and Back pops it.
            this@NewPostFragment.activity?.supportFragmentManager
                    ?.beginTransaction()
                    ?.add(android.R.id.content, this, tagCropper)
                    ?.addToBackStack(null)
                    ?.commit()
        }
    }

    private fun displayPostTypes(v: View) {
        // Sends the display labels, not the server values, to the list screen; its reply arrives
        // in onActivityResult under request code 1001.
        val typeKeys = ArrayList(typeList.keys)
        val intent = Intent(requireContext(), DisplayListActivity::class.java).apply {
            putStringArrayListExtra("key_data_source_v1", typeKeys)
            putExtra("key_title", "Post Types")
        }
        startActivityForResult(intent, 1001)
    }

    private fun savePost() {
        val validateError = getString(R.string.addfunds_error_empty)
        // Both fields are validated before the combined check, so both show their errors at once
        // instead of stopping at the first.
        val validateTitle = validateItem(titleTl, validateError) { !titleTi.text.isNullOrBlank() }
        val validateDetails = validateItem(descriptionTl, validateError) { !descriptionTi.text.isNullOrBlank() }

        if (!(validateDetails && validateTitle)) {
            showMessage(getString(R.string.addfunds_continue_error), view)
            return
        }
        val type = viewModel.type.value
        val cityForUrl = viewModel.cityForUrl.value
        val coverPath = viewModel.localCoverPath

        // Order matters. A frame Base64 wins first. A deleted cover with no new file gives
        // "EMPTY". A cropped file is Base64-encoded, or "EMPTY" if the file is gone. Otherwise
        // null, and no cover part is added. Example: after cropping /a.jpg, coverBase64 is
        // "disable" and the path exists, so the third branch encodes /a.jpg.
        val coverBase64 = when {
            !viewModel.coverBase64.isNullOrEmpty() && viewModel.coverBase64 != "disable" -> viewModel.coverBase64
            viewModel.coverHasChanged && coverPath == null -> "EMPTY"
            coverPath != null -> coverPath.let { path ->
                if (File(path).exists()) MediaUtils.getBase64FromPath(path)
                else "EMPTY"
            }
            else -> null
        }
        // Disabled at once to block a second tap while the form is built; it is re-enabled only if
        // the request fails.
        saveButton.isEnabled = false
        // Edit mode reuses the post's id, and a new post gets a random UUID.
        val id = postData?.id ?: UUID.randomUUID().toString()
        // Takes the file path from onVideoWorkSuccess first, otherwise the real path resolved from
        // the gallery URI, otherwise null.
        val videoPath = viewModel.localVideoCoverPath ?: viewModel.localVideoUri?.getRealPath(requireContext())
        val multipartBuilder = MultipartBody.Builder().apply {
            setType(MultipartBody.FORM)
            addFormDataPart("id", id)
            // The !! throws if no user is stored.
            addFormDataPart("userid", Preference.getUser(requireContext())!!.id)
            addFormDataPart("title", titleTi.text.toString())
            addFormDataPart("description", descriptionTi.text.toString())
            coverBase64?.let { string -> addFormDataPart("cover", string) }
            type?.let { string -> addFormDataPart("type", string) }
            cityForUrl?.let { string -> addFormDataPart("city_forurl", string) }
            when {
                viewModel.videoCoverIsEmpty -> addFormDataPart("video", "EMPTY")
                videoPath != null -> File(videoPath).let { file ->
                    if (file.exists()) {
                        val requestBody = RequestBody.create(okhttp3.MediaType.parse("video/mp4"), file)
                        val part = MultipartBody.Part.createFormData("video_file", file.name, requestBody)
                        addPart(part)
                    }
                }
            }
        }.build()
        setProgress(true)
        // Creates through postPost when no post was passed in, and updates through updatePost
        // otherwise.
        val postResponse = when (postData) {
            null -> Repository.MyArea.getInstance().postPost(multipartBuilder)
            else -> Repository.MyArea.getInstance().updatePost(multipartBuilder)
        }
        // Success hands the returned post to onSuccessSaved. Errors go to RequestUtils.onError and
        // re-enable the button so the user can retry.
        val postDisposable = postResponse
                .compose(RxHelper().singleTransformer())
                .subscribe({ post ->
                    setProgress(false)
                    onSuccessSaved(post)
                }) {
                    setProgress(false)
                    RequestUtils.onError(this@NewPostFragment, it)
                    saveButton.isEnabled = true
                }
        disposables.add(postDisposable)
    }

    /**
     * Only edit mode returns the saved post under "post" with RESULT_OK. Both modes broadcast
     * "need_refresh" and then go back, which canFinish allows because progress was already turned
     * off.
     */
    private fun onSuccessSaved(post: PointPost) {
        if (postData != null) {
            Intent().apply { putExtra("post", post) }.also { data ->
                requireActivity().setResult(Activity.RESULT_OK, data)
            }
        }
        requireActivity().sendBroadcast(Intent("need_refresh"))
        requireActivity().onBackPressed()
    }

    /**
     * Sets the flag read by canFinish and switches every input to the opposite of inProgress, so
     * nothing can be changed mid-upload.
     */
    private fun setProgress(inProgress: Boolean) {
        inNonCancelableProgress = inProgress
        progress.visibility = if (inProgress) View.VISIBLE else View.INVISIBLE
        locationTv.isEnabled = !inProgress
        typeBtn.isEnabled = !inProgress
        typeContainer.isEnabled = !inProgress
        titleTi.isEnabled = !inProgress
        titleTl.isEnabled = !inProgress
        descriptionTi.isEnabled = !inProgress
        descriptionTl.isEnabled = !inProgress
        imageCover.isEnabled = !inProgress
        videoCover.isEnabled = !inProgress
        selectImg.isEnabled = !inProgress
        selectVideo.isEnabled = !inProgress
        deleteImg.isEnabled = !inProgress
        deleteVideoCover.isEnabled = !inProgress
        saveButton.isEnabled = !inProgress
    }

    /**
     * Helper functions
     */

    fun validateItem(textLayout: TextInputLayout, errorText: String, condition: () -> Boolean): Boolean {
        // Clears or sets the layout's error and returns the condition's result, which lets callers
        // combine several checks.
        if (condition.invoke()) {
            textLayout.error = null
            return true
        } else {
            textLayout.error = errorText
            return false
        }
    }

    override fun clearFragmentManager() {
        // Removes the media child when it exists, and does nothing otherwise.
        removeMediaFragment()
    }

    companion object {
        /**
         * Maps each display label to the type value sent to the server. mapOf keeps insertion
         * order, so the first entry ("General Message" to "general") is the default used by
         * onCreateView.
         */
        val typeList = mapOf(
                "General Message" to "general",
                "Gig" to "gig",
                "Petition" to "petition",
                "Recommendation" to "recommendation",
                "Classified Ad" to "classified",
                "Promotion" to "promotion",
                "Deal" to "deal"
        )
    }
}
