/*
 * Runs an Android started service that downloads media files one at a time. It reports progress to
 * a notification and to each message's stored upload stage. onStartCommand either starts a
 * download, queues it behind the one already running, or cancels everything. Each download is an
 * Rx stream built by getObservable, and when that stream completes or fails, downloadNextFile
 * takes the head of the queue or stops the service. fileDownloadDisposable is shared by
 * downloadFile, stopService and the cancel path to tell whether a download is currently active.
 */
package services

import android.content.Intent
import android.os.IBinder
import android.util.Log
import entities.enums.StageMediaUploading
import extensions.writeToFile
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import media.utils.MediaUtils
import utils.FileUtil
import utils.Repository
import utils.RxHelper

class MediaDownloadService : MediaServiceBase() {

    internal val className = MediaDownloadService::class.java.simpleName
    /**
     * A non-null, not yet disposed value means a download stream is running, and downloadFile and
     * stopService both read it that way.
     */
    private var fileDownloadDisposable: Disposable? = null
    private val disposablesCancel = CompositeDisposable()
    /**
     * Holds pending downloads in arrival order. CopyOnWriteArrayList iterates over a snapshot, so
     * cancelAll can remove entries inside forEach without a ConcurrentModificationException.
     */
    private val downloadQueue = CopyOnWriteArrayList<DownloadFileInfo>()

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        intent?.let {
            when (it.action) {
                actionDownloadVideo -> {
                    val downloadInfo = it.getParcelableExtra<DownloadFileInfo>(keyDownloadInfo)
                    if (downloadInfo == null) {
                        Log.e("tag_media_service", "No data to continue")
                    } else {
                        downloadFile(downloadInfo)
                    }
                }
                actionCancelAll -> {
                    // Disposing makes the isDisposed checks in getObservable throw, which deletes
                    // the partial file and resets the stage. The subscriber's callbacks no longer
                    // fire, so downloadNextFile is not reached from this stream.
                    fileDownloadDisposable?.dispose()
                    // The active stream is now disposed, so with an empty queue stopService passes
                    // its check. Otherwise the queued entries are cleared first, and cancelAll
                    // stops the service afterwards.
                    if (downloadQueue.isEmpty()) {
                        stopService()
                    } else {
                        cancelAll()
                    }
                }
                else -> Unit
            }
        }
        // START_NOT_STICKY means the system does not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        fileDownloadDisposable?.dispose()
        disposablesCancel.dispose()
        super.onDestroy()
    }

    private fun downloadVideo(downloadInfo: DownloadFileInfo) {
        startNotification(
            downloadInfo.dataBase,
            downloadInfo.isPrivateChat,
            "Download video from"
        )
        // throttleFirst passes at most one event per second, so write callbacks arriving every few
        // milliseconds update the notification about once a second.
        val observableDownloading = getObservable(downloadInfo)
            .throttleFirst(1, TimeUnit.SECONDS)
            .compose(RxHelper().observableTransformer<ProgressInfo>())

        // Both the error path and the completion path advance the queue, so one failed download
        // does not stall the files waiting behind it.
        fileDownloadDisposable = observableDownloading.subscribe({
            updateNotification(it)
            updateSendingProgress(it.dataBase, it.messageId, it.progress)
        }, {
            Log.e("tag_media_service", "onFailDownload: ${it.localizedMessage}")
            downloadNextFile()
        }, {
            completeNotification()
            downloadNextFile()
        })
    }

    private fun downloadFile(downloadInfo: DownloadFileInfo) {
        // A download starts at once when no stream is active. Otherwise the message is marked as
        // downloading and queued, and downloadNextFile picks it up later.
        if (fileDownloadDisposable == null || fileDownloadDisposable?.isDisposed == true) {
            downloadVideo(downloadInfo)
        } else {
            asyncUpdateMediaUploadStage(
                messageId = downloadInfo.messageId,
                dataBase = downloadInfo.dataBase,
                stage = StageMediaUploading.IN_PROGRESS_DOWNLOAD
            )
            downloadQueue.add(downloadInfo)
        }
    }

    private fun downloadNextFile() {
        if (downloadQueue.isEmpty()) {
            stopService()
        } else {
            // Takes the oldest entry, so the queue is first in, first out.
            val downloadInfo = downloadQueue.first()
            downloadQueue.remove(downloadInfo)
            downloadVideo(downloadInfo)
        }
    }

    private fun getObservable(downloadInfo: DownloadFileInfo): Observable<ProgressInfo> {
        // The steps run in order: mark the stage, emit 0, execute the request synchronously, write
        // the body while emitting percentages, reset the stage, then complete. Any exception goes
        // to the catch block for cleanup.
        val downloadObservable = Observable.create<ProgressInfo> { emitter ->
            try {
                val url = downloadInfo.downloadUrl

                updateMediaUploadStage(
                    messageId = downloadInfo.messageId,
                    dataBase = downloadInfo.dataBase,
                    stage = StageMediaUploading.IN_PROGRESS_DOWNLOAD
                )

                // The isDisposed checks between blocking steps let a cancel abort the work.
                // Throwing sends the flow through the shared cleanup in the catch block.
                if (emitter.isDisposed) {
                    throw Exception("Emitter is disposed")
                }

                emitter.onNext(
                    ProgressInfo(
                        dataBase = downloadInfo.dataBase,
                        messageId = downloadInfo.messageId,
                        progress = 0
                    )
                )
                val response = Repository.cloud().syncDownloadFile(url).execute()
                if (!response.isSuccessful) {
                    throw Exception(response.errorBody()?.string())
                }
                if (emitter.isDisposed) {
                    response.body()?.close()
                    throw Exception("emitter is disposed")
                }
                val responseBody = response.body() ?: throw Exception("Response.body is null")
                val contentLength = responseBody.contentLength()
                // An unknown length of -1 is rejected because the percentage below divides by
                // contentLength.
                if (contentLength == -1L) {
                    responseBody.close()
                    throw Exception("Content length = -1")
                }

                val fileName = MediaUtils.getFileNameFromUrl(url)
                val file = FileUtil.createMediaPublicFile(false, fileName)
                if (file == null) {
                    responseBody.close()
                    throw Exception("Fail to create media public folder")
                }

                responseBody.writeToFile(file) { count ->
                    if (count == -1L) {
                        throw Exception()
                    }
                    // For example, 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 =
                    // 25. Multiplying in Long before dividing keeps integer precision.
                    val progress = (count * 100 / contentLength).toInt()
                    if (emitter.isDisposed) {
                        throw Exception("emitter is disposed")
                    }
                    val progressInfo = ProgressInfo(
                        dataBase = downloadInfo.dataBase,
                        messageId = downloadInfo.messageId,
                        progress = progress
                    )
                    emitter.onNext(progressInfo)
                }

                updateMediaUploadStage(
                    messageId = downloadInfo.messageId,
                    dataBase = downloadInfo.dataBase,
                    stage = StageMediaUploading.NONE
                )
                if (emitter.isDisposed) {
                    throw Exception("emitter is disposed")
                }
                emitter.onComplete()
            } catch (e: Exception) {
                Log.e("tag_media_service", "getObservable, ${e.localizedMessage}")
                // Recomputes the file for the same URL-derived name and deletes it if present, so
                // a failed or cancelled download leaves no partial file.
                val file = FileUtil.createMediaPublicFile(
                    false,
                    MediaUtils.getFileNameFromUrl(downloadInfo.downloadUrl)
                )
                if (file != null && file.exists()) {
                    file.delete()
                }
                updateMediaUploadStage(
                    messageId = downloadInfo.messageId,
                    dataBase = downloadInfo.dataBase,
                    stage = StageMediaUploading.NONE
                )
                // tryOnError drops the error when the stream is already disposed, instead of
                // sending it to RxJavaPlugins as an undeliverable error.
                emitter.tryOnError(e)
            }
        }
        return downloadObservable
    }

    internal fun stopService() {
        // The service refuses to stop while a download stream is still active.
        val isComplete = fileDownloadDisposable == null || fileDownloadDisposable?.isDisposed == true
        if (!isComplete) {
            Log.i("tag_media_service", "$className.stopService, unable to stop service, there are incomplete uploads")
        } else {
            stopSelf()
            Log.i("tag_media_service", "$className.stopService, stopping service")
        }
    }

    private fun cancelAll() {
        // Removes every queued entry and resets its message stage to NONE. stopService then runs
        // on success, because the active stream was already disposed in onStartCommand.
        val single = Single.fromCallable {
            downloadQueue.forEach { downloadFileInfo ->
                downloadQueue.remove(downloadFileInfo)
                updateMediaUploadStage(
                    messageId = downloadFileInfo.messageId,
                    dataBase = downloadFileInfo.dataBase,
                    stage = StageMediaUploading.NONE
                )
            }
        }.compose(RxHelper().singleTransformer())

        disposablesCancel.addAll(single.subscribe(
            {
                stopService()
            },
            {
                Log.e("tag_media_service", "$className.cancelAll, ${it.localizedMessage}")
            }
        ))
    }

    companion object {
        /**
         * Callers must use these intent actions and this extra key, with the extra holding a
         * DownloadFileInfo parcelable.
         */
        const val actionDownloadVideo = "action_download_video"
        const val keyDownloadInfo = "key_download_info"
        const val actionCancelAll = "action_cancel_all"
    }
}
