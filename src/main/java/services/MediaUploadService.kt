/*
 * Accepts media upload requests by intent, records each one as a pending message in the local
 * database, and uploads the files to the cloud one at a time. onStartCommand hands a request to
 * insertMessageAsync. That call either starts uploadFile at once or parks the request in
 * uploadQueue while another job is running. uploadFile runs an image Single or a video Observable.
 * Each job updates the message's upload stage, uploads through uploadMediaFileToCloud, and then
 * passes the stored message to MessageService. Every success, failure or cancel path ends in
 * uploadNextFile, which drains the queue and finally calls stopService. disposableUploadFile marks
 * the single active job that all these steps check.
 */
package services

import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.util.Log
import android.widget.Toast
import chat.TargetInformation
import chat.UploadFileInfo
import components.ProgressRequestBody
import components.RequestBodyListener
import entities.data.cloud.CloudMessageResult
import entities.data.common.RecentMessage
import entities.data.message.Content
import entities.data.message.Media
import entities.data.message.Message
import entities.enums.Layout
import entities.enums.StageMediaUploading
import entities.enums.Status
import extensions.sizeInMb
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import media.utils.MediaType
import media.utils.MediaUtils
import mlib.video.compressor.ProgressListener
import mlib.video.compressor.RetData
import mlib.video.compressor.VEncoder
import okhttp3.MultipartBody
import okhttp3.RequestBody
import utils.DBManager
import utils.FileUtil
import utils.Preference
import utils.Repository
import utils.RxHelper
import utils.Utils

/**
 * Service that serialises media uploads. Only one upload subscription is active at a time, and
 * later requests wait in uploadQueue.
 */
class MediaUploadService : MediaServiceBase() {

   companion object {
      const val actionUploadFile = "action_upload_file"
      const val actionCancel = "action_cancel"
      const val actionCancelAll = "action_cancel_all"
      const val keyUploadInfo = "key_upload_info"
   }


   //region Fields
   private val className = MediaUploadService::class.java.simpleName
   /**
    * Holds the database-insert and cancel-all subscriptions so that onDestroy can dispose them
    * together. The upload job is tracked separately in disposableUploadFile.
    */
   private val disposablesInsertMessages = CompositeDisposable()
   /**
    * The one running upload job. Null means nothing has started yet. A finished or disposed job
    * reports isDisposed true, which insertMessageAsync and stopService use to decide what to do
    * next.
    */
   private var disposableUploadFile: Disposable? = null
   /**
    * Limit for uploading a video without compression: 100 × 1024 × 1024 = 104,857,600 bytes.
    */
   private val maxUploadFileSize = 100 * 1024 * 1024L  //100 MB
   /**
    * Largest source video that is sent to the encoder: 350 × 1024 × 1024 = 367,001,600 bytes.
    */
   private val maxCompressionVideoSize = 350 * 1024 * 1024L //350 MB
   private val handler = Handler()
   private val runnableStopService = Runnable { stopService() }
   /**
    * Requests waiting behind the active job, in arrival order. A copy-on-write list lets cancelAll
    * take a snapshot on its worker thread while callbacks add and remove entries.
    */
   private var uploadQueue = CopyOnWriteArrayList<UploadFileInfo>()
   //endregion


   //region Override Methods

   override fun onBind(intent: Intent?): IBinder? = null

   /**
    * Routes the three actions. An upload is queued after its blank message is stored. A cancel
    * disposes the running job and moves on to the next request. Cancel-all also marks every queued
    * request as cancelled.
    */
   override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
      intent?.apply {
         when (action) {
            actionUploadFile -> {
               if (hasExtra(keyUploadInfo)) {
                  val uploadFileInfo = getParcelableExtra<UploadFileInfo>(keyUploadInfo)!!
                  insertMessageAsync(uploadFileInfo)
               } else {
                  Log.e("tag_media_service", "$className.onStartCommand, not enough information to continue")
                  stopService()
               }
            }
            actionCancel -> {
               // Disposing the job makes the emitter report disposed. The next progress callback
               // or stage check inside the job then throws, and its catch block deletes files and
               // marks the message CANCELLED.
               disposableUploadFile?.dispose()
               uploadNextFile()
            }

            actionCancelAll -> {
               disposableUploadFile?.dispose()
               // With nothing queued the service can stop right away. Otherwise cancelAll marks
               // the queued messages first and stops the service after that.
               if (uploadQueue.isEmpty()) stopService() else cancelAll()
            }
         }
      }
      // The system will not restart the service after it is killed, so a lost intent is not
      // redelivered with a null intent.
      return START_NOT_STICKY
   }
   //endregion


   //region Destroy the Service
   override fun onDestroy() {
      // Removes any pending stop runnable so it cannot run against a destroyed service.
      handler.removeCallbacks(runnableStopService)
      disposableUploadFile?.dispose()
      disposablesInsertMessages.dispose()
      super.onDestroy()
   }
   //endregion


   //region Cancel All
   private fun cancelAll() {
      // Moves the queue into a local snapshot and marks each queued message CANCELLED, deleting
      // its local file when a path is set. It then tries to stop the service. Requests added after
      // the snapshot stay in the queue.
      val disposable = Single
         .fromCallable {
            //transform upload queue to messages and update stage
            val cancelled = uploadQueue.toList()
            // removeAll with the snapshot, rather than clear, keeps any entry that was added
            // concurrently after toList.
            uploadQueue.removeAll(cancelled)
            // Entries whose blank message was never set are skipped; they have no stage to update
            // and no file to remove.
            val idsMessages = cancelled.mapNotNull { it.blankMessage }
            for (message in idsMessages) {
               updateMediaUploadStage(message.id, message.to, StageMediaUploading.CANCELLED)
               val localPath = message.media?.localPath
               if (!localPath.isNullOrEmpty()) deleteFileFrom(localPath)
            }
         }
         .compose(RxHelper().singleTransformer())
         .subscribe({
            stopService()
         }, {
            Log.e("tag_media_service", "$className.cancelAll, ${it.localizedMessage}")
         })
      disposablesInsertMessages.add(disposable)
   }
   //endregion


   //region Insert Message
   /**
    * @method [insertMessageAsync] for inserting blank message in database.
    * Start upload if there is no job or push message in upload queue */
   private fun insertMessageAsync(uploadInfo: UploadFileInfo) {
      // The database insert runs inside fromCallable. The result callback then sees a request
      // whose blankMessage is already filled in.
      val disposable = Single
         .fromCallable { insertMessage(uploadInfo) }
         .compose(RxHelper().singleTransformer())
         .subscribe({
            //If a job is currently working push it to upload queue or start it
            if (disposableUploadFile?.isDisposed == false) {
               uploadQueue.add(it)
            } else uploadFile(it)
         }, {
            Log.e("tag_media_service", "$className.onFailInsertMessageBest, ${it.localizedMessage}")
            // A failed insert leaves no message to upload. The service stops only if the current
            // job is already disposed.
            stopService()
         })
      disposablesInsertMessages.add(disposable)
   }
   //endregion


   //region Upload File
   private fun uploadFile(uploadInfo: UploadFileInfo) {
      // Images use a Single with no progress events. Videos use an Observable that emits progress
      // and shows a notification.
      disposableUploadFile = if (uploadInfo.isImage) {
         val disposable = getImageUploadSingle(uploadInfo)
            .compose(RxHelper().singleTransformer())
            .subscribe({
               onSuccessUploadImage(it)
            }, {
               onFailUploadImage(it)
            })
         disposable
      } else {
         // The recipient name stored on the blank message doubles as the database name for
         // notification and progress updates.
         val dataBase = uploadInfo.blankMessage?.to ?: ""
         val isSingle = uploadInfo.targetInfo.isPrivateChat
         startNotification(dataBase, isSingle, "Sending video to")
         val disposable = getVideoObservable(uploadInfo)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .compose(RxHelper().observableTransformer())
            .subscribe({
               onNextUploadVideo(it)
            }, {
               onFailUploadVideo(it)
            }, {
               onCompleteUploadVideo()
            })
         disposable
      }
   }

   /**
    * Takes the oldest waiting request. When the queue is empty, the only thing left to do is to
    * try to stop the service.
    */
   private fun uploadNextFile() {
      if (uploadQueue.isEmpty()) {
         stopService()
      } else {
         val uploadInfo = uploadQueue.first()
         uploadQueue.remove(uploadInfo)
         uploadFile(uploadInfo)
      }
   }

   /**
    * @method [stopService] for stopping the service once the current upload job is disposed */
   private fun stopService() {
      // Stops only once the current upload subscription reports disposed, which covers a finished,
      // failed or cancelled job. While disposableUploadFile is null, nothing happens.
      if (disposableUploadFile?.isDisposed == true) {
         stopSelf()
      }
   }
   //endregion


   //region Upload Image
   private fun getImageUploadSingle(uploadInfo: UploadFileInfo): Single<Int> {
      // The steps run in sequence: copy the picked content into the cache file, optionally align,
      // compress, mark IN_PROGRESS with the new dimensions, upload, optionally publish a copy,
      // delete the local file, mark NONE, and then send. Any failure lands in the catch block.
      val uploadSingle = Single.create<Int> { emitter->
         uploadInfo.blankMessage?.apply {
            try {
               // localPath was set by insertMessage to the cache file or the given path, so the
               // image is processed in place there.
               val imageFile = File(media?.localPath!!)
               // Only requests that came as a content URI need their bytes copied into the cache
               // file. Path-based requests already point at the file.
               uploadInfo.mediaUri?.apply {
                  //prepare source image file to upload
                  contentResolver.openInputStream(this)?.use { input ->
                     FileOutputStream(imageFile).use { output ->
                        input.copyTo(output)
                     }
                  }
               }

               //compress image
               uploadInfo.imageInfo?.apply {
                  if (alignment) MediaUtils.alignImage(imageFile)
               }
               // The returned dimensions replace the zero placeholder width and height that
               // insertMessage stored in the first content entry.
               val dimension = MediaUtils.compressImage(imageFile)
               val content = media?.content?.firstOrNull()?.apply {
                  width = dimension.width.toFloat()
                  height = dimension.height.toFloat()
               }

               //update state to in progress
               if (!updateMediaUploadStage(id, to, StageMediaUploading.IN_PROGRESS, content)) {
                  throw UploadMediaException(
                     "Fail to update stage to in progress stage of message: $this", imageFile.absolutePath
                  )
               }

               //upload source image file to cloud
               val cloudResult = uploadMediaFileToCloud(imageFile, null)
               // A null result covers a missing username or an empty response body. A non-null
               // error string from the server is rethrown as the failure message.
               when {
                  cloudResult == null -> throw UploadMediaException("Fail to upload image", imageFile.absolutePath)
                  cloudResult.error != null -> throw UploadMediaException(cloudResult.error, imageFile.absolutePath)
               }

               //copy source file to my media folder
               if (Preference.getSavingMediaFiles(this@MediaUploadService) && uploadInfo.mediaPath != null) {
                  FileUtil.createMediaPublicFile(true, imageFile.name)?.apply {
                     imageFile.copyTo(this, true)
                     Utils.scanFile(this, this@MediaUploadService)
                  }
               }
               deleteFileFrom(imageFile.absolutePath)

               if (!updateMediaUploadStage(id, to, StageMediaUploading.NONE)) {
                  throw UploadMediaException("Fail to update message state to state none", imageFile.absolutePath)
               }
               // Checked after the stage update and before sending. A job cancelled at this point
               // therefore throws and gets marked CANCELLED instead of being sent.
               if (emitter.isDisposed) {
                  throw UploadMediaException("Disposable is disposed", imageFile.absolutePath)
               }
               // Reloads the message so that MessageService receives the row as stored after the
               // stage updates.
               findMessageById(to, id)?.also {
                  startMessageService(it, uploadInfo.targetInfo.actionToSend)
               } ?: throw UploadMediaException("Fail to get updated message", imageFile.absolutePath)

               // The emitted value is not used. onSuccessUploadImage only moves on to the next
               // request.
               emitter.onSuccess(1)
            } catch (e: Exception) {
               Log.e("tag_media_service", "$className.getImageUploadSingle, catch error: ${e.localizedMessage}")

               //delete image file and update state to cancelled. . .
               if (e is UploadMediaException) deleteFileFrom(e.filePathToRemove)
               updateMediaUploadStage(id, to, StageMediaUploading.CANCELLED)

               // tryOnError delivers nothing when the subscriber has already disposed, so a
               // cancelled job ends silently.
               emitter.tryOnError(e)
            }
         } ?: emitter.tryOnError(Exception("Fail to get inserted message"))
      }
      return uploadSingle
   }

   /**
    * Success and failure both continue with the queue, so a single bad image does not stall the
    * requests behind it.
    */
   private fun onSuccessUploadImage(result: Int) {
      uploadNextFile()
   }

   private fun onFailUploadImage(error: Throwable) {
      uploadNextFile()
   }
   //endregion


   //region Upload Video
   private fun getVideoObservable(uploadInfo: UploadFileInfo): Observable<ProgressInfo> {
      // Two paths. With compression off, the source is uploaded directly and progress runs 0–100.
      // With compression on, encoding fills 0–50 and uploading the compressed file fills 50–100.
      val observable = Observable.create<ProgressInfo> { emitter: ObservableEmitter<ProgressInfo> ->
         uploadInfo.blankMessage?.apply {
            // Remembers the encoder's output path once it exists, so the catch block can remove
            // the compressed file too.
            var filePathToDelete: String? = null
            try {
               val sourceVideoFile = File(media?.localPath!!)

               /***upload video file action*/
               fun uploadSourceFile() {
                  if (sourceVideoFile.length() > maxUploadFileSize) {
                     throw UploadMediaException(
                        "source file size: ${sourceVideoFile.sizeInMb}",
                        sourceVideoFile.absolutePath, "Maximum file size exceeded"
                     )
                  }
                  // Width, height and duration are read from the file, and each field may end up
                  // null if no video info comes back.
                  val videoInfo = FileUtil.getVideoInfoFromFile(sourceVideoFile.absolutePath)
                  val content = media?.content?.firstOrNull()?.apply {
                     width = videoInfo?.width
                     height = videoInfo?.height
                     duration = videoInfo?.duration
                  }

                  //notify progress for upload source video file
                  val requestBodyListener = object : RequestBodyListener {
                     override fun onRequestProgress(bytesWritten: Long, contentLength: Long) {
                        if (emitter.isDisposed) {
                           throw UploadMediaException("Disposable is disposed", sourceVideoFile.absolutePath)
                        }
                        // Percentage of bytes sent. For example, 25 MB written of 50 MB gives
                        // 100.0 × 25 / 50 = 50.
                        val progress = (100.0 * bytesWritten / contentLength).toInt()
                        emitter.onNext(ProgressInfo(to, id, progress))
                     }
                  }

                  //update stage to in progress
                  if (!updateMediaUploadStage(id, to, StageMediaUploading.IN_PROGRESS, content)) {
                     throw UploadMediaException(
                        "Fail to update stage to in progress of $this",
                        sourceVideoFile.absolutePath
                     )
                  }

                  val cloudResult = uploadMediaFileToCloud(sourceVideoFile, requestBodyListener)
                  // Treats a missing body or username the same as a server error. The server's
                  // error text is preferred when it is present.
                  if (cloudResult == null || cloudResult.error != null) {
                     throw UploadMediaException(
                        cloudResult?.error ?: "Fail to upload initial video file",
                        sourceVideoFile.absolutePath
                     )
                  }

                  //copy source file to my media folder
                  FileUtil.createMediaPublicFile(false, sourceVideoFile.name)?.apply {
                     sourceVideoFile.copyTo(this, true)
                  }
                  // The source file is deleted after the optional public copy. The stored message
                  // keeps only remote data from here on.
                  deleteFileFrom(sourceVideoFile.absolutePath)

                  if (!updateMediaUploadStage(id, to, StageMediaUploading.NONE, content)) {
                     throw UploadMediaException(
                        "Fail to update stage to remote of $this",
                        sourceVideoFile.absolutePath
                     )
                  }
                  if (emitter.isDisposed) {
                     throw UploadMediaException("Disposable is disposed", sourceVideoFile.absolutePath)
                  }
                  findMessageById(to, id)?.also { startMessageService(it, uploadInfo.targetInfo.actionToSend) }
                     ?: throw UploadMediaException(
                        "Fail to find updated message",
                        sourceVideoFile.absolutePath
                     )

                  emitter.onComplete()
               }

               //prepare input file to processing
               uploadInfo.mediaUri?.apply {
                  contentResolver.openInputStream(this)?.use { input ->
                     FileOutputStream(sourceVideoFile).use { output ->
                        input.copyTo(output)
                     }
                  }
               }

               //uplod source file, if user want fast sending
               val isCompressionOn = Preference.getUserMsgMediaCompression(this@MediaUploadService)
               if (!isCompressionOn) {
                  uploadSourceFile()
                  // Returns from the create block so that the compression steps below never run
                  // after the stream has completed.
                  return@create
               }

               when {
                  // Only videos up to 350 MB go to the encoder. Larger ones fail with a
                  // user-visible size message.
                  sourceVideoFile.length() > maxCompressionVideoSize -> throw UploadMediaException(
                     "source file size: ${sourceVideoFile.sizeInMb}",
                     sourceVideoFile.absolutePath,
                     "Maximum file size exceeded"
                  )
               }

               // The content is not passed here, because the final dimensions are only known after
               // encoding.
               if (!updateMediaUploadStage(id, to, StageMediaUploading.IN_PROGRESS)) {
                  throw UploadMediaException(
                     "Fail to update stage to local stage of message: ${this@apply}",
                     sourceVideoFile.absolutePath
                  )
               }

               val retData = RetData()
               val sourcePath = sourceVideoFile.absolutePath
               // destPath is a cache folder, not a file. The encoder writes its result file there
               // and reports the path in retData.
               val destPath = FileUtil.createMediaCacheFolder(this@MediaUploadService, false)?.absolutePath
               when(destPath) {
                  null -> throw UploadMediaException(
                     "Fail to create dest folder for compressed file",
                     sourceVideoFile.absolutePath
                  )
               }
               val progressListener = object : ProgressListener {
                  override fun onProgress(progress: Float) {
                     if(emitter.isDisposed) {
                        throw UploadMediaException("Disposable is disposed", retData.resultPath)
                     }
                     // Encoding uses the first half of the bar. For example, a reported progress
                     // of 80 is shown as 40.
                     val percent = (progress / 2).toInt()
                     emitter.onNext(ProgressInfo(to, id, percent))
                  }
               }

               //video compression
               val compressionCancelled = VEncoder()
                  .convertVideo(sourcePath, destPath, 0, 0, 0, retData, progressListener)
               // Stored before the checks below, so that any later failure cleans up the encoder
               // output as well.
               filePathToDelete = retData.resultPath
               // When convertVideo returns false, the original file is uploaded without
               // compression.
               if (!compressionCancelled) {
                  uploadSourceFile()
                  return@create
               }

               val compressedFile = File(retData.resultPath)
               // A missing output file also falls back to uploading the original file.
               if (!compressedFile.exists()) {
                  uploadSourceFile()
                  return@create
               }
               // The source is no longer needed once a compressed file exists. Only the compressed
               // copy is uploaded and kept.
               deleteFileFrom(sourceVideoFile.absolutePath)

               val requestBodyListener = object : RequestBodyListener {
                  override fun onRequestProgress(bytesWritten: Long, contentLength: Long) {
                     if (emitter.isDisposed) {
                        throw UploadMediaException("Disposable is disposed", compressedFile.absolutePath)
                     }
                     // Upload uses the second half of the bar. For example, 30 of 60 bytes gives
                     // 30 × 50 / 60 = 25, shown as 75.
                     val percent = bytesWritten * 50.0 / contentLength
                     emitter.onNext(ProgressInfo(to, id, (percent + 50).toInt()))
                  }
               }

               // The source file's name is sent so that the remote file keeps the original name
               // rather than the encoder's output name.
               val cloudResult = uploadMediaFileToCloud(compressedFile, requestBodyListener, sourceVideoFile.name)
               if (cloudResult == null || cloudResult.error != null) {
                  throw UploadMediaException(
                     cloudResult?.error ?: "Fail to upload compressed video file",
                     compressedFile.absolutePath
                  )
               }

               //copy compressed file to my media folder
               FileUtil.createMediaPublicFile(false, sourceVideoFile.name)?.apply {
                  compressedFile.copyTo(this, true)
               }
               deleteFileFrom(compressedFile.absolutePath)

               //update current video message media data
               val content = media?.content?.firstOrNull()?.apply {
                  width = retData.resultWidth.toFloat()
                  height = retData.resultHeight.toFloat()
                  duration = retData.resultDuration
               }
               if (!updateMediaUploadStage(id, to, StageMediaUploading.NONE, content)) {
                  throw UploadMediaException(
                     "Fail to update message to stage remote",
                     sourceVideoFile.absolutePath
                  )
               }

               // A job cancelled after the upload but before sending still throws here and is
               // marked CANCELLED.
               if (emitter.isDisposed) {
                  throw UploadMediaException("Disposable is disposed", compressedFile.absolutePath)
               }
               //start task for sending message
               findMessageById(to, id)?.also { startMessageService(it, uploadInfo.targetInfo.actionToSend) }
                  ?: throw UploadMediaException(
                     "Fail to find updated message",
                     compressedFile.absolutePath
                  )

               emitter.onComplete()
            } catch (e: Exception) {
               Log.e("tag_media_service", "$className.getVideoObservable catch error: ${e.localizedMessage}")

               //delete both source and compressed file and update message stage to cancelled
               val sourceFilePath = media?.localPath ?: ""
               deleteFileFrom(sourceFilePath)
               deleteFileFrom(filePathToDelete ?: "")
               updateMediaUploadStage(id, to, StageMediaUploading.CANCELLED)

               emitter.tryOnError(e)
            }
         } ?: emitter.tryOnError(Exception("Fail to get inserted message"))
      }
      return observable
   }


   /**
    * Each throttled progress event updates both the notification and the sending progress stored
    * for the message.
    */
   private fun onNextUploadVideo(progressUpdate: ProgressInfo) {
      updateNotification(progressUpdate)
      updateSendingProgress(progressUpdate.dataBase, progressUpdate.messageId, progressUpdate.progress)
   }

   /**
    * Closes the video notification before starting the next request, which may open a new one.
    */
   private fun onCompleteUploadVideo() {
      completeNotification()
      uploadNextFile()
   }

   private fun onFailUploadVideo(error: Throwable) {
      Log.e("tag_media_service", "$className.onFailUploadVideo error: ${error.localizedMessage}")
      // Only exceptions that carry a userMsg reach the user, as a toast. Other failures are only
      // logged.
      if (error is UploadMediaException && error.userMsg != null) {
         Toast.makeText(this@MediaUploadService, error.userMsg, Toast.LENGTH_LONG).show()
      }
      uploadNextFile()
   }
   //endregion


   //region Common functions
   /**
    * @method [insertMessage] for creating and inserting blank [Message] to database.
    * Update recent message */
   private fun insertMessage(uploadInfo: UploadFileInfo): UploadFileInfo {
      // A content URI gets a new cache file that the upload step fills later. A path request uses
      // that file directly.
      val file = if (uploadInfo.isImage) {
         if (uploadInfo.mediaUri != null) FileUtil.createMediaCacheFile(this, true)
         else File(uploadInfo.mediaPath!!)
      } else {
         if (uploadInfo.mediaUri != null) FileUtil.createMediaCacheFile(this, false)
         else File(uploadInfo.mediaPath!!)
      }
      // Handles the case where the cache file could not be created.
      if (file == null) throw Exception("Fail to get source media file")

      // The target name selects which message database to write to. An empty name is used when it
      // is missing.
      val dataBase = uploadInfo.targetInfo.targetName ?: ""
      val myUserName = Preference.getUsername(this)
      if (myUserName == null) throw UploadMediaException("MyUserName is null", file.absolutePath)
      // Builds the remote location from the username and file name. This string becomes both the
      // message text and the media content entry.
      val content = "https://cloud.example/xmap_pictures/$myUserName/${file.name}?tokenId=YOUR_TOKEN_ID"
      val type = if (uploadInfo.isImage) MediaType.IMAGE.type else MediaType.VIDEO.type
      // The message starts in the PREVIEW stage with zero dimensions and the local file path. The
      // upload steps later fill in dimensions and change the stage.
      val media = Media(type, listOf(Content(0f, 0f, null, null, content, null)), StageMediaUploading.PREVIEW, file.absolutePath)
      val blankMessage =
         Message(
            text = content, to = dataBase, from = myUserName, status = Status.PENDING,
            layout = Layout.SENDER, media = media
         )

      //update message in database and update recent message
      val messageId =
         DBManager.Message.getInstance(applicationContext, dataBase).messageDao.syncInsert(blankMessage)
      // A row id of -1 is treated as a failed insert.
      when (messageId) {
         -1L -> throw UploadMediaException("Fail to insert message: $blankMessage", file.absolutePath)
      }
      // Set before the recent-message update so that the upload functions and cancelAll can read
      // the message's id, target and path.
      uploadInfo.blankMessage = blankMessage
      if (!updateRecentMessage(blankMessage, uploadInfo.targetInfo)) {
         throw UploadMediaException(
            "Fail to update recent message with message: $blankMessage",
            file.absolutePath
         )
      }
      return uploadInfo
   }

   /**
    * @method [deleteFileFrom] for checking if file exists, deleting it, in other way log error message */
   private fun deleteFileFrom(path: String) {
      val file = File(path)
      if (!file.exists()) {
         Log.e("tag_media_service", "file to delete doesn't exist, path: $path")
         return
      }
      val isDeleted = file.delete()
      if (!isDeleted) Log.e("tag_media_service", "Fail to delete file: $path")
      else Log.i("tag_media_service", "Success deleted file: $path")
   }


   /**
    * @method [startMessageService] start message service intent with action send considering message */
   private fun startMessageService(message: Message, actionSend: String) {
      // The action string comes from the request's target info and tells MessageService how to
      // send this message.
      val intent = Intent(this, MessageService::class.java).apply {
         action = actionSend
         putExtra("message", message)
      }
      startService(intent)
   }


   /**
    * @method [uploadMediaFileToCloud] for synchronous upload of media [File] to cloud and reading the response */
   private fun uploadMediaFileToCloud(
      file: File, requestListener: RequestBodyListener?, fileName: String? = null
   ): CloudMessageResult? {
      // Sends the raw bytes as octet-stream. When a listener is given, the body is wrapped in
      // ProgressRequestBody so that write progress reaches the caller.
      var requestBody: RequestBody = RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"), file)
      if (requestListener != null) {
         requestBody = ProgressRequestBody(requestBody, requestListener)
      }
      // The multipart file name is left empty, and the real name goes to syncUploadFile as a
      // separate argument.
      val body = MultipartBody.Part.createFormData("file", "", requestBody)
      val fullFileName = fileName ?: file.name
      val myUserName = Preference.getUsername(this)
      // Without a username no upload is attempted. Callers treat the null result as an upload
      // failure.
      if (myUserName == null) {
         return null
      }

      // execute runs the call synchronously on the calling thread, which is the job's worker
      // thread here.
      val executeResult = Repository.cloud()
         .syncUploadFile(myUserName, fullFileName, body)
         .execute()
      // Retrofit's body() is null for unsuccessful responses, so callers see those as failures as
      // well.
      return executeResult.body()
   }


   /**
    * @method [findMessageById] for finding message in database by its unique id synchronously*/
   private fun findMessageById(dataBase: String, messageId: String): Message? {
      // Each target name has its own message database, so the lookup needs both the target and the
      // id.
      return DBManager.Message.getInstance(applicationContext, dataBase).messageDao
         .syncFindById(messageId)
   }


   /**
    * @method for updating recent message table with message passed to */
   private fun updateRecentMessage(message: Message, info: TargetInformation): Boolean {
      // Returns true only if a row was inserted or updated. A null targetName leaves it false,
      // which makes insertMessage fail.
      var isUpdated = false
      info.targetName?.apply {
         val recentMessageDao = DBManager.Root.getInstance(applicationContext).recentMessageDao
         val adapterData = recentMessageDao.findSync(this)
         // The first message to a target creates its recent-message row with the target's display
         // data.
         if (adapterData == null) {
            val recentMessage = RecentMessage(
               info.targetName, isPrivateChat = info.isPrivateChat, displayName = info.displayName,
               logoUrl = info.logoUrl, message = message
            )
            isUpdated = recentMessageDao.insertSync(recentMessage) != -1L
         } else {
            adapterData.apply {
               this.date = Calendar.getInstance().timeInMillis
               this.message = message
               // An existing row gets the new date and message. Display name and logo are replaced
               // only when the new values are not empty.
               if (info.displayName.isNotEmpty()) displayName = info.displayName
               if (!info.logoUrl.isNullOrEmpty()) logoUrl = info.logoUrl
            }
            // An update that changes no row counts as a failure.
            isUpdated = recentMessageDao.updateSync(adapterData) > 0
         }
      }
      return isUpdated
   }
   //endregion
}
