/*
 * Manages the photo step of an XPoint editor: one icon slot and five screenshot slots, each with a
 * preview view, a delete button and a select button, whose slot index comes from the view's string
 * tag. Remote images arrive through viewModel LiveData observers and local crops arrive through
 * the cropper. Both paths record per-slot state in the shared viewModel: screensStatesIsEmpty,
 * localScreenPaths, iconIsEmpty and localIconPath. saveStep reads that state, encodes each slot as
 * base64, "EMPTY" or an empty string, posts it, then fetches fresh details that onSuccessSave uses
 * to reset local paths and republish server URLs. findViews must run in onCreateView before any
 * listener or observer touches the lateinit views.
 */
package zenrolor.fragments.create_xpoint

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer

import fragments.cropper.CropperRatio

import io.reactivex.Single
import io.reactivex.functions.Consumer

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import java.io.File

import extensions.getRealPath

import media.activities.ImageSliderActivity
import media.utils.MediaUtils

import utils.Preference
import utils.Repository
import utils.RequestUtils
import utils.RxHelper

import zenrolor.enums.LoadPage
import zenrolor.enums.StepType
import zenrolor.helpers.ImageCropManager
import zenrolor.models.XPointDetails

open class XPointStepPhotoFragment : XPointStepFragment() {

    private lateinit var imgViewIcon: AppCompatImageView
    private lateinit var imgViewOne: AppCompatImageView
    private lateinit var imgViewTwo: AppCompatImageView
    private lateinit var imgViewThree: AppCompatImageView
    private lateinit var imgViewFour: AppCompatImageView
    private lateinit var imgViewFive: AppCompatImageView
    internal lateinit var imgViewDeleteIcon: AppCompatImageView
    private lateinit var imgViewDeleteOne: AppCompatImageView
    private lateinit var imgViewDeleteTwo: AppCompatImageView
    private lateinit var imgViewDeleteThree: AppCompatImageView
    private lateinit var imgViewDeleteFour: AppCompatImageView
    private lateinit var imgViewDeleteFive: AppCompatImageView

    private lateinit var imgSelectIcon: AppCompatImageView
    private lateinit var imgSelectImgOne: AppCompatImageView
    private lateinit var imgSelectImgTwo: AppCompatImageView
    private lateinit var imgSelectImgThree: AppCompatImageView
    private lateinit var imgSelectImgFour: AppCompatImageView
    private lateinit var imgSelectImgFive: AppCompatImageView

    /**
     * Set to the slot index by every click handler before it acts on that slot.
     */
    private var selectedImageIdx = 0

    /**
     * Number of screenshot slots (indices 0 to 4); the same value doubles as the icon's index,
     * because isIcon compares an index to it.
     */
    internal val imagesCount = 5

    override var className = XPointStepPhotoFragment::class.java.simpleName

    override var containerId = R.id.container_step_four
    override var toolBarTitleResId = R.string.title_step_four
    override var stepType = StepType.PHOTOS
    /**
     * The success message shows stepNumber + 1, so this step is reported to the user as "4".
     */
    override var stepNumber = 3

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_create_business_four_fragment, container, false)

        findViews(view)

        // Delete buttons start hidden and become visible only after an image has loaded
        // successfully into their slot.
        imgViewDeleteIcon.visibility = View.INVISIBLE
        imgViewDeleteOne.visibility = View.INVISIBLE
        imgViewDeleteTwo.visibility = View.INVISIBLE
        imgViewDeleteThree.visibility = View.INVISIBLE
        imgViewDeleteFour.visibility = View.INVISIBLE
        imgViewDeleteFive.visibility = View.INVISIBLE

        imgViewIcon.setOnClickListener { onImageClicked(it) }
        imgViewOne.setOnClickListener { onImageClicked(it) }
        imgViewTwo.setOnClickListener { onImageClicked(it) }
        imgViewThree.setOnClickListener { onImageClicked(it) }
        imgViewFour.setOnClickListener { onImageClicked(it) }
        imgViewFive.setOnClickListener { onImageClicked(it) }

        imgViewDeleteIcon.setOnClickListener { onDeleteImageClicked(it) }
        imgViewDeleteOne.setOnClickListener { onDeleteImageClicked(it) }
        imgViewDeleteTwo.setOnClickListener { onDeleteImageClicked(it) }
        imgViewDeleteThree.setOnClickListener { onDeleteImageClicked(it) }
        imgViewDeleteFour.setOnClickListener { onDeleteImageClicked(it) }
        imgViewDeleteFive.setOnClickListener { onDeleteImageClicked(it) }

        imgSelectIcon.setOnClickListener { onSelectImageClicked(it) }
        imgSelectImgOne.setOnClickListener { onSelectImageClicked(it) }
        imgSelectImgTwo.setOnClickListener { onSelectImageClicked(it) }
        imgSelectImgThree.setOnClickListener { onSelectImageClicked(it) }
        imgSelectImgFour.setOnClickListener { onSelectImageClicked(it) }
        imgSelectImgFive.setOnClickListener { onSelectImageClicked(it) }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed even
        // though the fragment lives on.
        activity?.let { activity ->

            viewModel.screens.observe(viewLifecycleOwner, Observer {

                // Each emission of screens reloads all five slots; a slot is marked non-empty and
                // shows its delete button only when its load succeeds, so a failed load leaves the
                // slot's previous state untouched.
                for (i in 0 until imagesCount) {

                    val imgUrl = viewModel.getRemoteCorrectUrl(i)
                    val imgPair = getSelectedImagePair(i)

                    ImageCropManager().loadImageBest(imgPair.first, imgUrl, onSuccess = {
                        viewModel.screensStatesIsEmpty[i] = false
                        imgPair.second.visibility = View.VISIBLE
                    })
                }
            })

            viewModel.iconUrl.observe(viewLifecycleOwner, Observer {

                // iconIsEmpty flips to false only on a successful load; onSuccessSave sets it to
                // true just before publishing a new URL, so the flag depends on this callback.
                ImageCropManager().loadImageBest(imgViewIcon, it, onSuccess = {
                    viewModel.iconIsEmpty = false
                    imgViewDeleteIcon.visibility = View.VISIBLE
                })
            })
        }

    }

    private fun findViews(view: View) {

        imgViewIcon = view.findViewById(R.id.img_icon)
        imgViewOne = view.findViewById(R.id.img_one)
        imgViewTwo = view.findViewById(R.id.img_two)
        imgViewThree = view.findViewById(R.id.img_three)
        imgViewFour = view.findViewById(R.id.img_four)
        imgViewFive = view.findViewById(R.id.img_five)

        imgViewDeleteIcon = view.findViewById(R.id.img_delete_icon)
        imgViewDeleteOne = view.findViewById(R.id.img_delete_one)
        imgViewDeleteTwo = view.findViewById(R.id.img_delete_two)
        imgViewDeleteThree = view.findViewById(R.id.img_delete_three)
        imgViewDeleteFour = view.findViewById(R.id.img_delete_four)
        imgViewDeleteFive = view.findViewById(R.id.img_delete_five)

        imgSelectIcon = view.findViewById(R.id.img_select_icon)
        imgSelectImgOne = view.findViewById(R.id.img_select_image_one)
        imgSelectImgTwo = view.findViewById(R.id.img_select_image_two)
        imgSelectImgThree = view.findViewById(R.id.img_select_image_three)
        imgSelectImgFour = view.findViewById(R.id.img_select_image_four)
        imgSelectImgFive = view.findViewById(R.id.img_select_image_five)
    }

    override fun addInfoToViewModel() {}

    override fun validData(): Boolean {
        return true
    }

    override fun saveStep() {
        // Without a stored access token the method returns silently: no progress is shown and
        // nothing is sent.
        Preference.getAccessToken(requireContext())?.let { token ->

            // "EMPTY" asks the server to remove an image that exists remotely
            fun encodeIcon(): String {

                // Remote icon present but deleted locally gives "EMPTY"; otherwise a new local
                // file gives its base64, and no path or a missing file gives an empty string.
                if (!viewModel.iconUrl.value.isNullOrEmpty() && viewModel.iconIsEmpty) {
                    return "EMPTY"
                }

                return when (viewModel.localIconPath.isEmpty()) {
                    true -> ""
                    false -> {
                        if (File(viewModel.localIconPath).exists()) MediaUtils.getBase64FromPath(viewModel.localIconPath).orEmpty()
                        else ""
                    }
                }
            }

            fun encodeImages(): Pair<JsonArray, String> {

                val imagesJson = JsonArray()

                // The array has one entry per screensStatesIsEmpty slot. For example, with
                // screensIdx [0, 2], a deleted slot 2 sends "EMPTY", while a deleted slot 1 (not
                // in screensIdx) falls through to its cleared local path and sends "".
                viewModel.screensStatesIsEmpty.forEachIndexed { index, it ->
                    when {
                        it && viewModel.screensIdx.contains(index) -> imagesJson.add("EMPTY")
                        // Guards the index into localScreenPaths, which may be shorter than the
                        // states list; missing entries are sent as "".
                        index < viewModel.localScreenPaths.size -> {

                            imagesJson.add(when (viewModel.localScreenPaths[index].isEmpty()) {
                                true -> ""
                                false -> {
                                    if (File(viewModel.localScreenPaths[index]).exists()) MediaUtils.getBase64FromPath(viewModel.localScreenPaths[index]).orEmpty()
                                    else ""
                                }
                            })
                        }
                        else -> imagesJson.add("")
                    }
                }

                // First holds the screenshot array and second holds the icon string; editStep
                // reads them in that order.
                return Pair(imagesJson, encodeIcon())
            }

            fun editStep(encodedImages: Pair<JsonArray, String>): Single<ResponseBody> {

                val jsonParam = JsonObject().apply {
                    addProperty("appid", viewModel.id.value)
                    add("screen_base64", encodedImages.first)
                    addProperty("appIconBASE64", encodedImages.second)
                }
                val body = RequestBody.create(MediaType.parse("application/json"), jsonParam.toString())
                // The token travels with the scheme word "appnettoken" rather than "Bearer".
                val tokenBearer = "appnettoken $token"

                return Repository.MyArea
                        .createInstance(null, RequestUtils.customHttpClient)
                        .editBusinessStepFour(tokenBearer, body)
            }

            // The edit response body is ignored; this call only runs after the edit succeeds, so
            // the details it fetches reflect the saved images.
            fun getNewXPointInfo(response: ResponseBody): Single<XPointDetails> {

                val jsonParam = JsonObject().apply {
                    addProperty("app_id", viewModel.id.value)
                }
                val body = RequestBody.create(MediaType.parse("application/json"), jsonParam.toString())

                // Unlike editStep, this request uses the shared instance and sends no token.
                return Repository.MyArea
                        .instance
                        .getXPointDetails(body)
            }

            // Progress is shown before the chain starts and hidden in onSuccessSave.
            toggleProgress(LoadPage.SHOW_PROGRESS, getString(R.string.saving_step))
            // fromCallable moves the file reading and base64 encoding into the Rx chain, so an
            // exception there reaches onError instead of being thrown here.
            disposables.add(Single
                    .fromCallable { encodeImages() }
                    .flatMap { editStep(it) }
                    .flatMap { getNewXPointInfo(it) }
                    .compose(RxHelper().singleTransformer())
                    .subscribe(Consumer { onSuccessSave(it) }, Consumer { onError(it) }))
        }
    }

    private fun onSuccessSave(result: XPointDetails) {

        toggleProgress(LoadPage.HIDE_PROGRESS)

        viewModel.wasEdited = true
        // Clearing local paths stops the next save from re-uploading images the server already
        // has.
        viewModel.localScreenPaths = mutableListOf("", "", "", "", "")

        // screens is replaced only when the server returns some, and assigning it re-triggers the
        // screens observer, which reloads every slot.
        if (result.screens.isNotEmpty()) {
            viewModel.screensIdx = result.screenIdx ?: emptyList()
            viewModel.screens.value = result.screens
        }

        // iconIsEmpty is set to true here and stays true until the iconUrl observer's load
        // succeeds.
        result.iconUrl?.let {
            if (it.isNotEmpty()) {
                viewModel.localIconPath = ""
                viewModel.iconIsEmpty = true
                viewModel.iconUrl.value = result.iconUrl
            }
        }

        // The step update and success message happen only while a listener is attached.
        xPointFragmentsListener?.let {
            it.updateStep(stepType)
            val step = "${stepNumber + 1}"
            showMessage(getString(R.string.changes_successfully_saved, step))
        }
    }

    private fun onImageClicked(view: View) {

        val imgIdx = getIndexFromView(view)
        imgIdx?.let { imgIdx ->

            selectedImageIdx = imgIdx

            val isIcon = isIcon(imgIdx)

            // A local crop takes priority over the remote URL; a slot flagged empty yields null,
            // so nothing opens.
            val imgUrl = when {
                isIcon && !viewModel.iconIsEmpty -> {

                    when (viewModel.localIconPath.isNotEmpty()) {
                        true -> viewModel.localIconPath
                        else -> viewModel.iconUrl.value
                    }
                }
                // Non-icon tags 0 to 4 index the viewModel lists directly.
                !isIcon && !viewModel.screensStatesIsEmpty[imgIdx] -> {

                    when (viewModel.localScreenPaths[imgIdx].isNotEmpty()) {
                        true -> viewModel.localScreenPaths[imgIdx]
                        else -> viewModel.getRemoteCorrectUrl(imgIdx)
                    }
                }
                else -> null
            }

            imgUrl?.let {

                val intent = Intent(view.context, ImageSliderActivity::class.java).apply {

                    // The slider receives a one-element list with its indicator hidden.
                    putExtra("shouldHideIndicator", true)
                    putStringArrayListExtra("images", arrayListOf(imgUrl))
                }
                startActivity(intent)
            }
        }
    }

    private fun onSelectImageClicked(view: View) {

        val imgIdx = getIndexFromView(view)
        imgIdx?.let { imgIdx ->

            selectedImageIdx = imgIdx

            val isIcon = isIcon(imgIdx)
            // The icon is cropped square and screenshots are cropped at 9:16.
            val cropRatio = if (isIcon) CropperRatio.RATIO_1_1 else CropperRatio.RATIO_9_16

            openCropper(cropRatio) { croppedImgUri ->

                context?.let { context ->

                    val realPath = croppedImgUri.getRealPath(context)
                    val imgPair = getSelectedImagePair(imgIdx)

                    // Slot state changes only once the cropped file has loaded into the preview; a
                    // null real path is stored as an empty string, which encoding then sends as
                    // "".
                    ImageCropManager().loadImageBest(imgPair.first, realPath, onSuccess = {

                        imgPair.second.visibility = View.VISIBLE

                        when (isIcon) {
                            true -> {
                                viewModel.iconIsEmpty = false
                                viewModel.localIconPath = realPath.orEmpty()
                            }
                            else -> {
                                viewModel.screensStatesIsEmpty[imgIdx] = false
                                viewModel.localScreenPaths[imgIdx] = realPath.orEmpty()
                            }
                        }
                    })
                }
            }
        }
    }

    private fun onDeleteImageClicked(view: View) {

        // A tag that cannot be parsed ends the click here.
        val imgIdx = getIndexFromView(view) ?: return

        context?.let { context ->

            selectedImageIdx = imgIdx

            // The slot is cleared only inside the callback passed to deleteImageBest, so the
            // preview and viewModel stay unchanged unless that callback runs.
            ImageCropManager().deleteImageBest(context, false) {

                val imgPair = getSelectedImagePair(imgIdx)
                imgPair.second.visibility = View.INVISIBLE
                imgPair.first.setImageDrawable(null)

                when (isIcon(imgIdx)) {
                    true -> {
                        viewModel.localIconPath = ""
                        viewModel.iconIsEmpty = true
                    }
                    else -> {
                        // After this, encodeImages sends "EMPTY" for the slot if the server listed
                        // it in screensIdx, and "" otherwise.
                        viewModel.localScreenPaths[imgIdx] = ""
                        viewModel.screensStatesIsEmpty[imgIdx] = true
                    }
                }
            }
        }
    }

    // The view tag holds the slot index as a string
    private fun getIndexFromView(view: View): Int? {

        // A missing tag, a non-String tag or a non-numeric string all give null, and each caller
        // then does nothing.
        return try {

            val imgIdxString = view.tag as String

            imgIdxString.toInt()

        } catch (e: Exception) {

            null
        }
    }

    /**
     * Maps a slot index to its preview and delete button; 5 and any index outside 0 to 4 resolve
     * to the icon pair.
     */
    fun getSelectedImagePair(idx: Int): Pair<AppCompatImageView, AppCompatImageView> {

        return when (idx) {

            0 -> Pair(imgViewOne, imgViewDeleteOne)
            1 -> Pair(imgViewTwo, imgViewDeleteTwo)
            2 -> Pair(imgViewThree, imgViewDeleteThree)
            3 -> Pair(imgViewFour, imgViewDeleteFour)
            4 -> Pair(imgViewFive, imgViewDeleteFive)
            else -> Pair(imgViewIcon, imgViewDeleteIcon)
        }
    }

    // The icon occupies the slot right after the screenshots
    private fun isIcon(idx: Int): Boolean {

        return idx == imagesCount
    }
}
