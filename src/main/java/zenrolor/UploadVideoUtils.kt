/*
 * Runs one cover-video upload as an Rx stream and reports each step to a listener. The stream
 * copies a content uri into the cache dir, compresses files of 100 MiB or more, posts the result
 * as multipart and emits status codes, progress percentages and the returned URL in that order.
 * upload() starts the stream, and registering the object as a lifecycle observer lets ON_DESTROY
 * cancel it. Temporary copies are removed on both success and failure. getSpannableString
 * separately formats a colored result message.
 */
package zenrolor

import android.content.Context
import android.graphics.Color
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import extensions.getFileName
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.TimeUnit
import mlib.video.compressor.ProgressListener
import mlib.video.compressor.RetData
import mlib.video.compressor.VEncoder
import net.talrolor.xmap.R
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.HttpException
import utils.FileUtil
import utils.Preference
import utils.Repository
import utils.RxHelper
import zenrolor.enums.VideoUploadStatus
import zenrolor.interfaces.UploadVideoListener

/**
 * All arguments default to null, and a missing context makes the stream fail with "context is
 * null"; getSpannableString needs none of them.
 */
class UploadVideoUtils constructor(
    private val context: Context? = null,
    private val info: UploadVideoInfo? = null,
    private val listener: UploadVideoListener?=null
): LifecycleObserver {
    /**
     * 101 and 102 share the stream with progress Ints and are told apart by isProgress;
     * 100*1024*1024 is 104,857,600 bytes, the size from which compression starts.
     */
    companion object{
        const val codeStartUpload = 102
        const val codeStartCompression = 101
        const val compressedCoverVideoSize = 100*1024*1024
    }
    private var disposable: Disposable? = null
    private val throttlerValue: Long = 500
    fun upload(){
        // throttleFirst passes at most one compression progress value per 500 ms and drops any
        // other progress value in that window; status codes and the URL always pass.
        disposable = uploadVideoObservable()
            .publish { shared ->
                Observable.merge(
                    shared.filter { isProgress(it) }.throttleFirst(throttlerValue, TimeUnit.MILLISECONDS),
                    shared.filter { !isProgress(it) })
            }
            .compose(RxHelper().observableTransformer())
            .subscribe(::onNextUploadVideo, ::onFailUploadVideo, ::onCompleteUploadVideo)
    }
    /**
     * For example 101 and 102 give false, 57 gives true, and a URL String gives false because it
     * is not an Int.
     */
    private fun isProgress(value: Any): Boolean =
        value is Int && value != codeStartCompression && value != codeStartUpload
    private fun onNextUploadVideo(any: Any){
        listener?.onNextUploadVideo(any)
    }
    private fun onFailUploadVideo(t: Throwable){
        listener?.onFailUploadVideo(t)
    }
    private fun onCompleteUploadVideo(){
        listener?.onCompleteUploadVideo()
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Disposing makes em.isDisposed true, so the next check inside the stream throws and ends
        // the copy, compression or upload step.
        disposable?.dispose()
    }
    /**
     * Emits 101 only when compressing, then progress Ints, then 102, then the URL String and
     * completion; any failure goes to onError.
     */
    private fun uploadVideoObservable(): Observable<Any> = Observable.create{ em ->
        var cacheCopy: File? = null
        var compressedCopy: String? = null
        try {
            // Failures are thrown rather than emitted so that the catch below cleans up and
            // reports them through a single path.
            context?:throw Exception("context is null")
            val accessToken = Preference.getAccessToken(context)?:throw Exception("access token is null")
            val file: File
            if(info?.videoUri == null) {
                file = File(info?.videoPath?:"")
            } else {
                // Content uris are copied into the cache dir first
                val fileName = info.videoUri.getFileName(context) ?: throw Exception("getting file name error")
                val cacheDir = context.cacheDir
                // File(fileName).name strips directory parts; the canonical check then rejects
                // names such as ".." that would resolve outside cacheDir.
                file = File(cacheDir, File(fileName).name)
                if (!file.canonicalPath.startsWith(cacheDir.canonicalPath + File.separator))
                    throw Exception("invalid file name")
                // The copy is recorded before it is written, so a partial copy is also deleted if
                // copying fails.
                cacheCopy = file
                context.contentResolver.openInputStream(info.videoUri)?.use { inputStream ->
                    file.outputStream().use { fileOut ->
                        inputStream.copyTo(fileOut)
                    }
                }
            }
            var compressedFilePath: String? = null
            // A 150 MiB file is compressed first, while a 50 MiB file is uploaded as it is.
            if(file.length() >= compressedCoverVideoSize) {
                // Throwing stops the work once the subscriber is gone
                if(em.isDisposed) throw Exception()
                em.onNext(codeStartCompression)
                val retData = RetData()
                val videoCompressed = VEncoder().convertVideo(file.absolutePath,
                    FileUtil.createMediaCacheFolder(context, false)?.absolutePath
                        ?: throw Exception("Fail to create dest folder for compressed file"), 0,0,0, retData,
                    object: ProgressListener{
                        override fun onProgress(progress: Float) {
                            // Throwing inside the listener aborts convertVideo, and the exception
                            // reaches the catch below.
                            if(em.isDisposed) throw Exception()
                            em.onNext(progress.toInt())
                        }
                    })
                compressedFilePath = retData.resultPath
                // The output path is kept before the success check, so output from a failed
                // compression is still deleted.
                compressedCopy = compressedFilePath
                if(!videoCompressed) throw Exception("compression failed")
            }
            val compressedFile = if(compressedFilePath != null) File(compressedFilePath) else file
            if(em.isDisposed) throw Exception()
            em.onNext(codeStartUpload)
            // A null point id is sent as an empty text part.
            val requestBodyId = RequestBody.create(MediaType.parse("text/plain"), info?.xPointId ?: "")
            val multipartVideo = MultipartBody.Part.createFormData("cover_910x512_video_file", "",
                RequestBody.create(MediaType.parse("video/mp4"), compressedFile))
            // execute() is synchronous and blocks the thread running this create block until the
            // server answers.
            val response = Repository.upload().uploadCoverVideo("appnettoken $accessToken", requestBodyId, multipartVideo).execute()
            // When no uri is given, file is the caller's own file at videoPath, not a copy, and it
            // is deleted too.
            file.delete()
            // Without compression compressedFile is the same file already deleted above, so
            // exists() is false and nothing more is removed.
            if(compressedFile.exists())
                compressedFile.delete()
            // The URL is emitted before completion, so listeners receive it while the stream is
            // still open.
            response.body()?.url?.let { if(it.isNotEmpty() && !em.isDisposed) em.onNext(it) }
            if(response.isSuccessful){
                if(!em.isDisposed) em.onComplete()
            } else em.tryOnError(HttpException(response))
        }catch (e: Exception){
            // Only copies made by this stream are removed here; the source file at videoPath is
            // kept on failure.
            cacheCopy?.delete()
            compressedCopy?.let { File(it).delete() }
            em.tryOnError(e)
        }
    }
    fun getSpannableString(
        msg: String,
        videoStatus: VideoUploadStatus,
        apkSuccess: Boolean?,
        context: Context?
    ): CharSequence {
        // A null result adds no video line, and a null apkSuccess adds no apk line.
        val success = VideoUploadStatus.convertInBoolean(
            videoStatus
        )
        // Falls back to Color.GRAY when there is no context to resolve the resource color.
        val gray = context?.let { ContextCompat.getColor(it, R.color.gray2) } ?: Color.GRAY
        val sb = SpannableStringBuilder(msg)
        success?.let {
            val successStr = if (it) "success" else "fail"
            val tagVideo = "Upload Video:"
            val color = if (it) Color.GREEN else Color.RED
            // For "Done" with a successful video the text becomes "Done\n\nUpload Video: success",
            // with the tag in gray and "success" in green.
            sb.append("\n").append("\n").append(tagVideo).append(" $successStr")
            // lastIndexOf finds the tag that was just appended even if msg already contains the
            // same text.
            val posTitle = sb.lastIndexOf(tagVideo)
            sb.setSpan(
                ForegroundColorSpan(gray),
                posTitle,
                posTitle + tagVideo.length,
                SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The +1 skips the space between the tag and the result word.
            sb.setSpan(
                ForegroundColorSpan(color),
                posTitle + tagVideo.length + 1,
                posTitle + tagVideo.length + 1 + successStr.length,
                SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        apkSuccess?.let {
            val successStr = if (it) "success" else "fail"
            val tagApk = "Upload Apk:"
            val color = if (!it) Color.RED else Color.GREEN
            sb.append("\n").append("\n").append(tagApk).append(" $successStr")
            // The apk line is appended after the video line, so lastIndexOf again points at the
            // newest tag.
            val posTitle = sb.lastIndexOf(tagApk)
            sb.setSpan(
                ForegroundColorSpan(gray),
                posTitle,
                posTitle + tagApk.length,
                SPAN_EXCLUSIVE_EXCLUSIVE
            )
            sb.setSpan(
                ForegroundColorSpan(color),
                posTitle + tagApk.length + 1,
                posTitle + tagApk.length + 1 + successStr.length,
                SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }


        // The builder is returned as it is, so the spans survive as part of the CharSequence.
        return sb
    }
}
