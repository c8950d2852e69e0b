/*
 * Final step of creating or editing a point of interest. sendForm encodes the screenshots, icon
 * and cover image as base64 and posts them with the other steps' JSON through saveBusiness. On
 * success, onSuccessCreateXPoint stores the created item and either starts a video upload or goes
 * straight to the closing alert. The upload reports back through the UploadVideoListener
 * callbacks, which all end in actionAfterUploadVideo. That method shows a non-cancelable alert
 * whose positive button returns the item to the calling activity and moves to the next page.
 */
package zenrolor.fragments.create_poi

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View

import extensions.addPropertyIfNotEmpty
import extensions.getRealPath

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import io.reactivex.Single

import java.io.File

import media.utils.MediaUtils

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.RequestBody

import utils.MessageUtils
import utils.Repository
import utils.RxHelper

import zenrolor.UploadVideoInfo
import zenrolor.UploadVideoUtils
import zenrolor.enums.LoadPage
import zenrolor.enums.StepType
import zenrolor.enums.VideoUploadStatus
import zenrolor.fragments.create_xpoint.XPointStepPhotoFragment
import zenrolor.interfaces.UploadVideoListener
import zenrolor.models.XPointDetails

class PoiStepPhotoFragment : XPointStepPhotoFragment(), UploadVideoListener {
    /**
     * Starts true for a new item; onViewCreated turns it off when the view model is in editing
     * mode.
     */
    override var isLastPage: Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (viewModel.isEditing) {
            isLastPage = false
        }
    }

    override fun sendForm() {
        // With no listener the category name is empty, so the progress text reads just "Creating
        // ".
        val categoryName = xPointFragmentsListener?.let { getString(it.getXPointCategoryRes()) }.orEmpty()
        toggleProgress(LoadPage.SHOW_PROGRESS, "Creating $categoryName")

        val xPointSource =
            Single.fromCallable {
                val jsonArray = JsonArray()
                // Each path adds exactly one entry, and a missing file adds an empty string, so
                // positions still match localScreenPaths; for example, paths a, b, c with b
                // missing give [base64 of a, "", base64 of c].
                viewModel.localScreenPaths.forEach { path ->
                    if (File(path).exists().not()) {
                        jsonArray.add("")
                        return@forEach
                    } else {
                        jsonArray.add(MediaUtils.getBase64FromPath(path).orEmpty())
                    }
                }
                // A missing icon file yields an empty string rather than an error.
                val appIconBase64 = if (File(viewModel.localIconPath).exists()) {
                    MediaUtils.getBase64FromPath(viewModel.localIconPath).orEmpty()
                } else {
                    ""
                }

                // Cover priority: an explicit coverBase64 other than "disable", then a video frame
                // when the view model asks for one, then the local cover file, otherwise an empty
                // string.
                val coverImageBase64 =
                    when {
                        viewModel.coverBase64.isNullOrEmpty().not() && viewModel.coverBase64 != "disable" ->
                            viewModel.coverBase64!!
                        viewModel.needToUploadVideoFrameAsCoverImage() -> {
                            var result = ""
                            // Without an attached context the result stays empty.
                            context?.let { context ->
                                val videoCoverPath: File? = viewModel.localVideoUri?.let { uri ->
                                    File(uri.getRealPath(context).orEmpty())
                                } ?: viewModel.localVideoCoverPath?.let { File(it) }
                                if (videoCoverPath?.exists() == true) {
                                    result = MediaUtils.getBase64FromPath(videoCoverPath.absolutePath) ?: ""
                                }
                            }
                            result
                        }
                        File(viewModel.localCoverPath).exists() ->
                            MediaUtils.getBase64FromPath(viewModel.localCoverPath) ?: ""
                        else -> ""
                    }
                // The three encoded values travel as a Triple into flatMap, which destructures
                // them in the same order.
                Triple(appIconBase64, jsonArray, coverImageBase64)
            }.flatMap { (appIcon, stepArray, coverBase64) ->
                val mainJson = JsonObject()
                // The basic step carries the cover image; the address and advanced steps come
                // straight from the view model.
                val step1VM = viewModel.getJsonForStep(StepType.BASIC)
                step1VM.addPropertyIfNotEmpty("cover_910x512_BASE64", coverBase64)
                mainJson.add("step1VM", step1VM)
                mainJson.add("step1VM", step1VM)
                mainJson.add("step2VM", viewModel.getJsonForStep(StepType.ADDRESS))
                mainJson.add("step3VM", viewModel.getJsonForStep(StepType.ADVANCED))
                val step4VM = JsonObject()
                // The screenshot array is added even when every entry is empty.
                step4VM.add("screen_base64", stepArray)
                step4VM.addPropertyIfNotEmpty("appIconBASE64", appIcon)
                mainJson.add("step4VM", step4VM)
                // step5VM is sent as an empty object.
                mainJson.add("step5VM", JsonObject())
                val body = RequestBody.create(MediaType.parse("application/json"), mainJson.toString())
                // The XPointDetails emitted by this call is what onSuccessCreateXPoint receives.
                Repository.MyArea.getInstance().saveBusiness(body)
            }.compose(RxHelper().singleTransformer())

        // Kept in disposables so the request can be cancelled together with the fragment's other
        // subscriptions.
        disposables.add(
            xPointSource
                .subscribe (
                    { onSuccessCreateXPoint(it) },
                    { onError(it) }
                )
        )
    }

    /**
     * Set only after a successful save; while it is null, actionAfterUploadVideo shows nothing.
     */
    private var createdXPoint: XPointDetails? = null
    /**
     * Held so clearUploadVideo can detach it from the lifecycle once the upload ends.
     */
    private var uploadVideoUtils: UploadVideoUtils? = null

    // 101 and 102 mark the compression and upload stages, any other value is the upload progress
    override fun onNextUploadVideo(any: Any) {
        // Non-Int values are ignored; any other Int such as 45 sets the progress bar to 45.
        if (any is Int) {
            when (any) {
                101 -> toggleProgress(LoadPage.SHOW_PROGRESS, "Compressing Video", 0, false)
                102 -> toggleProgress(LoadPage.SHOW_PROGRESS, "Uploading Video", 0, true)
                else -> toggleProgress(LoadPage.SET_PROGRESS_AT, progress = any.toInt())
            }
        }
    }

    override fun onCompleteUploadVideo() {
        // Success and failure take the same path and differ only in the status passed on, which
        // only changes the link text in the alert.
        clearUploadVideo()
        actionAfterUploadVideo(VideoUploadStatus.SUCCESS)
    }

    override fun onFailUploadVideo(error: Throwable) {
        clearUploadVideo()
        actionAfterUploadVideo(VideoUploadStatus.FAIL)
    }

    private fun clearUploadVideo() {
        uploadVideoUtils?.let { lifecycle.removeObserver(it) }
        uploadVideoUtils = null
    }

    private fun actionAfterUploadVideo(uploadVideoResult: VideoUploadStatus) {
        // Returns without a dialog if no item was created, the fragment is detached, or the
        // listener is missing.
        val xPoint = createdXPoint ?: return
        val context = this.context ?: return
        val xPointCategoryRes = xPointFragmentsListener?.getXPointCategoryRes() ?: return
        // Runs only on the positive button: it returns the item under "key_x_point_details" with
        // RESULT_OK, then advances the page.
        val listener = DialogInterface.OnClickListener { _, _ ->
            val intent = Intent().apply {
                putExtra("key_x_point_details", xPoint)
            }
            activity?.setResult(Activity.RESULT_OK, intent)
            xPointFragmentsListener?.goToNextPage()
        }
        val message =
            getString(R.string.info_msg_24_hours, getString(xPointCategoryRes))

        val uploadVideoMessage =
            if (uploadVideoResult != VideoUploadStatus.DID_NOT_LOAD) {
                UploadVideoUtils().getSpannableString(message, uploadVideoResult, null, this.context)
            } else {
                null
            }
        MessageUtils.showAlert(context, message = message, positiveOnclickListener = listener, cancelable = false, linkClickableText = uploadVideoMessage)
    }

    private fun uploadVideoIfNeeded() {
        // Uploads only for new items whose listener reports a video is needed; a null listener
        // counts as not needed.
        if ((viewModel.isEditing.not()) && xPointFragmentsListener?.uploadVideoNeeded() == true) {

            val uploadVideoInfo = UploadVideoInfo(
                xPointId = viewModel.id.value,
                videoUri = viewModel.localVideoUri,
                videoPath = viewModel.localVideoCoverPath
            )

            val context = context
            // Registered as a lifecycle observer before upload starts and stored so the completion
            // callbacks can remove it.
            UploadVideoUtils(context, uploadVideoInfo, this).apply {
                lifecycle.addObserver(this)
                upload()
                uploadVideoUtils = this
            }
        } else {
            actionAfterUploadVideo(VideoUploadStatus.DID_NOT_LOAD)
        }
    }

    private fun onSuccessCreateXPoint(xPoint: XPointDetails) {
        // Local fields are cleared before the upload decision.
        viewModel.resetLocalFields()
        createdXPoint = xPoint
        uploadVideoIfNeeded()
    }
}
