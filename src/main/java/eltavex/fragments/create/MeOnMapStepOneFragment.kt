/*
 * Runs the first step of the MeOnMap form, where the user picks a type and name, fills in the item
 * details and attaches a video and a cover image. It copies the activity-scoped MeOnMapViewModel
 * into a local StepOneViewModel when the view is created. On every change from that model, an
 * observer redraws the icon, the custom-category field and the media previews, then writes the
 * form back through bindStepOne. To pick a video, a dialog opens a headless MediaFragment, whose
 * MediaListener callbacks check the file size and pass the result to loadImage. If no cover is set
 * yet, loadImage also shows a video frame as the cover and stores a Base64 copy of it.
 */
package eltavex.fragments.create

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout

import fragments.cropper.CropperRatio

import java.io.ByteArrayOutputStream
import java.io.File

import extensions.getRealPath

import eltavex.fragments.MeOnMapBaseFragment
import eltavex.fragments.MeOnMapServiceFragment
import eltavex.view_models.MeOnMapViewModel
import eltavex.view_models.StepOneViewModel

import media.fragments.MediaFragment
import media.fragments.MediaListener
import media.models.MediaType

import net.talrolor.xmap.R
import net.talrolor.xmap.databinding.FragmentMeOnMapStepOneBinding

import utils.Utils

import zenrolor.helpers.ImageCropManager

// Largest accepted video file: 100 MB
private const val VIDEO_FILE_SIZE = 100L * 1024 * 1024

/**
 * The tag under which openMedia adds the MediaFragment and clearFragmentManager finds it again, so
 * both must use this same value.
 */
private const val MEDIA_TAG = "tag_media"
/**
 * The argument key that openMedia uses to hand MediaType.number to the MediaFragment.
 */
private const val KEY_MEDIA_TYPE = "key_media_type"

class MeOnMapStepOneFragment : MeOnMapBaseFragment(), MediaListener {

    /**
     * Assigned only inside the activity branch of onCreateView; the click handlers and media
     * callbacks use it directly, so they rely on the view having been created.
     */
    private lateinit var binding: FragmentMeOnMapStepOneBinding
    /**
     * Fetched from the activity's ViewModelProviders, so it is the same instance that any other
     * fragment of this activity gets; it stays null until onCreateView runs.
     */
    private var meOnMapViewModel: MeOnMapViewModel? = null
    /**
     * A plain instance rather than one from ViewModelProviders, so it is not kept across view
     * recreation; onCreateView reseeds it from meOnMapViewModel each time.
     */
    private var stepOneViewModel: StepOneViewModel? = StepOneViewModel()

    companion object {
        fun newInstance(): MeOnMapStepOneFragment {
            return MeOnMapStepOneFragment()
        }
    }

    /**
     * Returns null when the fragment has no activity; otherwise it inflates, seeds the form,
     * registers the observer and listeners, and returns the root.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        activity?.let { activity ->
            activity.title = resources.getString(R.string.meonmap_basic_details)
            binding =
                DataBindingUtil.inflate(inflater, R.layout.fragment_eltavex_step_one, container, false)
            // Scoped to the activity so that the entered data outlives this fragment while
            // MeOnMapServiceFragment replaces it and until it is restored from the back stack.
            meOnMapViewModel = ViewModelProviders.of(activity).get(MeOnMapViewModel::class.java)


            // If the shared model is null, enableUniqueId falls back to true.
            stepOneViewModel?.bind(
                meOnMapViewModel?.type,
                meOnMapViewModel?.name,
                meOnMapViewModel?.selected,
                meOnMapViewModel?.enableUniqueId ?: true,
                meOnMapViewModel?.videoUrl,
                meOnMapViewModel?.coverImageUrl
            )

            // The custom category is passed on only when the type is "custom"; for any other type
            // bindData gets null, so a stale category is not shown.
            val itemCustomCategory: String? =
                if (meOnMapViewModel?.type == "custom") meOnMapViewModel?.itemCustomCategory else null
            stepOneViewModel?.bindData(
                meOnMapViewModel?.itemDescription,
                meOnMapViewModel?.itemPrice,
                meOnMapViewModel?.itemPricePerMinute,
                itemCustomCategory,
                meOnMapViewModel?.itemUniqueId
            )

            binding.viewModel = stepOneViewModel
            // Fires for each change while the view lifecycle is active, and ends by writing the
            // whole form back to the shared model, so that model always mirrors the latest state
            // of the form.
            binding.viewModel?.observable?.observe(
                viewLifecycleOwner,
                Observer {
                    val id = Utils.getMeOnMapTypeId(activity, it.type, R.drawable.add_meonmap_icon_fill)
                    requireView().findViewById<AppCompatImageView>(R.id.meonmap_image_type)?.setImageDrawable(ContextCompat.getDrawable(activity, id))

                    // The custom-category input is visible only for the "custom" type and is
                    // removed from layout (GONE) otherwise.
                    if (it.type == "custom") {
                        requireView().findViewById<TextInputLayout>(R.id.txt_input_layout_custom)
                            ?.visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<TextInputLayout>(R.id.txt_input_layout_custom)
                            ?.visibility =
                            View.GONE
                    }

                    // Order of preference for the video preview: a local video still waiting for
                    // upload, then an empty URL (which only hides the delete button), then the
                    // remote URL.
                    it.videoUrl?.let { videoUrl ->
                        if (
                            (meOnMapViewModel?.needToUploadVideo() == true)
                        ) {
                            // Passing false keeps a restored local video from replacing the cover
                            // image with its frame.
                            loadImage(
                                meOnMapViewModel?.localVideoPath,
                                meOnMapViewModel?.localVideoUri,
                                false
                            )
                        } else if (videoUrl.isEmpty()) {
                            binding.imgDeleteCoverVideo.visibility = View.INVISIBLE
                        } else {
                            ImageCropManager().loadImageBest(
                                requireView().findViewById(R.id.video_cover)!!,
                                videoUrl,
                                removeCache = true,
                                onSuccessCallback = {
                                    meOnMapViewModel?.videoIsEmpty?.value = false
                                    binding.imgDeleteCoverVideo.visibility = View.VISIBLE
                                }
                            )
                        }
                    } ?: run {
                        // With no URL at all, only a pending local video can be shown; otherwise
                        // the delete button stays hidden.
                        if (
                            (meOnMapViewModel?.needToUploadVideo() == true)
                        ) {
                            loadImage(
                                meOnMapViewModel?.localVideoPath,
                                meOnMapViewModel?.localVideoUri,
                                false
                            )
                        } else {
                            binding.imgDeleteCoverVideo.visibility = View.INVISIBLE
                        }
                    }

                    // For the cover image, a non-empty remote URL wins; an empty URL falls back to
                    // localCoverImagePath, and if that is also blank the cover is marked empty.
                    it.coverImageUrl?.let { coverImageUrl ->
                        if (coverImageUrl.isEmpty()) {
                            if (!meOnMapViewModel?.localCoverImagePath.isNullOrEmpty()) {
                                ImageCropManager().loadImageBest(
                                    binding.imageCover,
                                    meOnMapViewModel?.localCoverImagePath,
                                    removeCache = true,
                                    onSuccessCallback = {
                                        meOnMapViewModel?.coverImageIsEmpty = false
                                        binding.imgDeleteCoverImage.visibility = View.VISIBLE
                                    }
                                )
                            } else {
                                // Marking the cover empty lets the frame of the next picked video
                                // become the cover, because the media callbacks pass
                                // coverImageIsEmpty as showVideoFrame.
                                meOnMapViewModel?.coverImageIsEmpty = true
                                meOnMapViewModel?.localCoverImagePath = ""
                                binding.imgDeleteCoverImage.visibility = View.INVISIBLE
                            }
                        } else {
                            ImageCropManager().loadImageBest(
                                binding.imageCover,
                                coverImageUrl,
                                removeCache = true,
                                onSuccessCallback = {
                                    meOnMapViewModel?.coverImageIsEmpty = false
                                    binding.imgDeleteCoverImage.visibility = View.VISIBLE
                                }
                            )
                        }
                    } ?: run {
                        // Unlike the empty-URL branch, a null URL with no local path does not
                        // touch coverImageIsEmpty or localCoverImagePath.
                        if (!meOnMapViewModel?.localCoverImagePath.isNullOrEmpty()) {
                            ImageCropManager().loadImageBest(
                                binding.imageCover,
                                meOnMapViewModel?.localCoverImagePath,
                                removeCache = true,
                                onSuccessCallback = {
                                    meOnMapViewModel?.coverImageIsEmpty = false
                                    binding.imgDeleteCoverImage.visibility = View.VISIBLE
                                }
                            )
                        } else {
                            binding.imgDeleteCoverImage.visibility = View.INVISIBLE
                        }
                    }

                    // Any value that cannot be converted stays at 0.0; for example, "1.5" gives
                    // 1.5, while "abc" or null gives 0.0.
                    var itemPricePerMinute: Double = 0.0
                    if (it.itemPricePerMinute != null){
                        try {
                            itemPricePerMinute = it.itemPricePerMinute!!.toDouble()
                        }catch (e:Exception){ }
                    }

                    meOnMapViewModel?.bindStepOne(
                        type = it.type,
                        name = it.nameService,
                        selected = it.selected,
                        itemDescription = it.itemDescription,
                        itemPrice = it.itemPrice,
                        itemPricePerMinute = itemPricePerMinute,
                        itemCustomCategory = it.customCategory,
                        itemUniqueId = it.itemUniqueId
                    )
                }
            )

            // Replaces the whole activity container and adds the change to the back stack, so Back
            // returns here and onCreateView reseeds the form from the shared model.
            binding.serviceCategory.setOnClickListener {
                requireActivity().supportFragmentManager.beginTransaction()
                    .apply {
                        replace(
                            R.id.container_activity,
                            MeOnMapServiceFragment.newInstance()
                        )
                        addToBackStack(null)
                        commit()
                    }
            }
            binding.videoCover.setOnClickListener(::onSelectVideoClicked)
            binding.imgDeleteCoverVideo.setOnClickListener(::onDeleteVideoClicked)

            binding.imageCover.setOnClickListener(::onSelectCoverImageClicked)
            binding.imgDeleteCoverImage.setOnClickListener(::deleteCoverImageClicked)

            // Uses the fragment itself as owner so that the LiveData expressions in the layout
            // update.
            binding.lifecycleOwner = this

            return binding.root
        }
        return null
    }

    /**
     * For a recorded video, File.length() gives the size. A video over the limit is dropped after
     * a message, and its frame becomes the cover only while no cover is set.
     */
    override fun onVideoWorkSuccess(path: String) {
        val video = File(path)
        video.let {
            if (!checkFileSize(it.length())) return
        }
        loadImage(path, null, meOnMapViewModel?.coverImageIsEmpty ?: false)
    }

    override fun onGalleryWorkSuccess(uri: Uri) {
        // The size is read from the descriptor's statSize. The return exits the whole method, and
        // use closes the descriptor. If no descriptor is opened, the check is skipped and loading
        // goes on.
        context?.contentResolver?.openFileDescriptor(uri, "r")?.use {
            it.let {
                if (!checkFileSize(it.statSize)) return
            }
        }
        loadImage(null, uri, meOnMapViewModel?.coverImageIsEmpty ?: false)
    }

    override fun onMediaWorkFail(msg: String) {

    }

    override fun showSettings(msg: String) {

    }

    /**
     * The path is tried before the uri. On a successful load, the drawable is passed on to be
     * stored as Base64 in the shared model.
     */
    private fun showVideoFrameAsCoverImage(path: String?, uri: Uri?) {

        path?.let {
            ImageCropManager().loadImageBest(
                binding.imageCover,
                path,
                removeCache = true,
                onSuccessCallback = {
                    binding.imgDeleteCoverImage.visibility = View.VISIBLE
                    convertCoverImageFromVideoToBase64(it)
                }
            )
        } ?: run {
            uri?.let {
                ImageCropManager().loadImageBest(
                    binding.imageCover,
                    uri = it,
                    removeCache = true,
                    onSuccessCallback = {
                        binding.imgDeleteCoverImage.visibility = View.VISIBLE
                        convertCoverImageFromVideoToBase64(it)
                    }
                )
            }
        }
    }

    /**
     * Encoding runs on a new thread, away from the UI. Only a BitmapDrawable is handled: it is
     * compressed as JPEG at quality 100, and Base64.DEFAULT wraps the output in lines. Errors are
     * only printed, and coverBase64 is left unchanged.
     */
    private fun convertCoverImageFromVideoToBase64(drawable: Drawable) {
        Thread(Runnable {
            try {
                if (drawable !is BitmapDrawable) return@Runnable
                val stream = ByteArrayOutputStream().use {
                    drawable.bitmap.compress(
                        Bitmap.CompressFormat.JPEG,
                        100,
                        it
                    )
                    it.toByteArray()
                }
                val base64: String? = Base64.encodeToString(stream, Base64.DEFAULT)
                meOnMapViewModel?.coverBase64 = base64
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }).start()
    }

    /**
     * The path takes precedence over the uri. Only after the preview loads are the source,
     * videoIsEmpty and bindVideo set in the shared model, with the other source passed as null.
     */
    fun loadImage(path: String?, uri: Uri?, showVideoFrame: Boolean) {
        path?.let {
            ImageCropManager().loadImageBest(
                binding.videoCover,
                it,
                removeCache = true,
                onSuccessCallback = {
                    if (showVideoFrame)
                        showVideoFrameAsCoverImage(path, uri)
                    meOnMapViewModel?.videoIsEmpty?.value = false
                    meOnMapViewModel?.localVideoPath = path
                    binding.imgDeleteCoverVideo.visibility = View.VISIBLE

                    meOnMapViewModel?.bindVideo(path, null)
                }
            )
        } ?: run {
            uri?.let {
                ImageCropManager().loadImageBest(
                    binding.videoCover,
                    uri = it,
                    removeCache = true,
                    onSuccessCallback = {
                        if (showVideoFrame)
                            showVideoFrameAsCoverImage(path, uri)
                        meOnMapViewModel?.videoIsEmpty?.value = false
                        meOnMapViewModel?.localVideoUri = uri
                        binding.imgDeleteCoverVideo.visibility = View.VISIBLE
                        meOnMapViewModel?.bindVideo(null, uri)
                    }
                )
            }
        }
    }

    /**
     * Removes the headless MediaFragment that openMedia added; it does nothing if none is
     * attached.
     */
    override fun clearFragmentManager() {
        childFragmentManager.findFragmentByTag(MEDIA_TAG)?.let {
            childFragmentManager.beginTransaction()
                .remove(it)
                .commit()
        }
    }

    /**
     * The model is cleared and the preview reset only in the callback, after deleteImageBest
     * reports success.
     */
    private fun deleteCoverImageClicked(imageView: View) {
        ImageCropManager().deleteImageBest(
            imageView.context,
            isVideo = false,
            successfulDeletedCallback = {
                meOnMapViewModel?.clearCoverImage()
                meOnMapViewModel?.coverImageIsEmpty = true

                binding.imgDeleteCoverImage.visibility = View.INVISIBLE
                binding.imageCover.setImageDrawable(null)
            }
        )
    }

    /**
     * Opens the cropper at a 16:9 ratio. If the cropped uri gives no real path, nothing is shown
     * or stored; on success the path is bound as the cover.
     */
    private fun onSelectCoverImageClicked(imageView: View) {
        openCropper(
            CropperRatio.RATIO_16_9,
            onSuccess = { coverImageUri ->
                coverImageUri.getRealPath(imageView.context)?.also { uriFilePath ->
                    ImageCropManager().loadImageBest(
                        binding.imageCover,
                        path = uriFilePath,
                        onSuccessCallback = {
                            binding.imgDeleteCoverImage.visibility = View.VISIBLE
                            meOnMapViewModel?.coverImageIsEmpty = false
                            meOnMapViewModel?.bindCoverImage(uriFilePath)
                        }
                    )
                }
            }
        )
    }

    /**
     * Item 0 opens the gallery filtered to videos, and item 1 opens the camera for video; the
     * results come back through onGalleryWorkSuccess or onVideoWorkSuccess.
     */
    private fun onSelectVideoClicked(videoCoverImageView: View) {
        val items = arrayOf<CharSequence>("Gallery", "Camera")
        val builder = MaterialAlertDialogBuilder(videoCoverImageView.context)
        builder.setTitle("Add video from")
        builder.setItems(items) { _, item ->
            when (item) {
                0 -> openMedia(MediaType.GALLERY_ONLY_VIDEOS)
                1 -> openMedia(MediaType.VIDEO)
            }
        }
        val alert = builder.create()
        alert.show()
    }

    /**
     * After a confirmed delete, the video is cleared from the model and the preview and its delete
     * button are reset.
     */
    private fun onDeleteVideoClicked(imageView: View) {
        ImageCropManager().deleteImageBest(
            imageView.context,
            isVideo = true,
            successfulDeletedCallback = {
                meOnMapViewModel?.clearVideo()

                meOnMapViewModel?.videoIsEmpty?.value = true
                binding.imgDeleteCoverVideo.visibility = View.INVISIBLE
                binding.videoCover.setImageDrawable(null)
            }
        )
    }

    /**
     * The limit is inclusive on the reject side: 104,857,600 bytes is refused, and one byte less
     * is accepted.
     */
    private fun checkFileSize(fileSize: Long): Boolean {
        if (fileSize >= VIDEO_FILE_SIZE) {
            showMessage(R.string.file_size_large)
            return false
        }
        return true
    }

    /**
     * Adds the MediaFragment with no container, so it has no view of its own. This fragment is set
     * directly as its listener, and the media type goes in as its number under KEY_MEDIA_TYPE.
     */
    private fun openMedia(mediaType: MediaType) {
        val mediaFragment = MediaFragment()
        mediaFragment.setMediaListener(this)

        val args = Bundle().apply {
            putInt(KEY_MEDIA_TYPE, mediaType.number)
        }
        mediaFragment.arguments = args

        childFragmentManager.beginTransaction()
            .add(mediaFragment, MEDIA_TAG)
            .commit()
    }
}
