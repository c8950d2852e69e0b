/*
 * Tracks a media upload from inside an Android service: it keeps one foreground notification with
 * a progress bar and records upload progress and stage in the message database named by dataBase.
 * startNotification must run first, because it creates the builder and manager that
 * updateNotification and completeNotification reuse; until then those two do nothing. Progress
 * writes run asynchronously through Rx, with every subscription kept in one CompositeDisposable
 * that onDestroy disposes. Stage writes run synchronously in updateMediaUploadStage, which
 * asyncUpdateMediaUploadStage wraps.
 */
package services

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.app.NotificationCompat

import contracts.database.MessageDao

import core.main.MainActivity

import entities.data.message.Content
import entities.enums.StageMediaUploading

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

import net.talrolor.xmap.R

import utils.DBManager
import utils.RxHelper

abstract class MediaServiceBase : Service() {

    companion object {
        const val tag = "tag_media_service"
    }

    /**
     * The same id goes to startForeground and every notify call, so each update replaces the
     * foreground notification instead of adding a new one.
     */
    private val notificationId = 1

    private var notificationBuilder: NotificationCompat.Builder? = null

    private var notificationManager: NotificationManager? = null

    private val disposablesLocalDb = CompositeDisposable()


    override fun onDestroy() {
        // Disposing drops pending subscriptions so their callbacks don't run after the service is
        // destroyed.
        disposablesLocalDb.dispose()
        super.onDestroy()
    }





    fun startNotification(username: String, isPrivate: Boolean, msg: String) {

        // The builder is created only once, so the title from the first call stays even if a later
        // call passes another username or msg; only the content intent is refreshed.
        if (notificationBuilder == null) {
            notificationBuilder = NotificationCompat.Builder(this, "db8bbf33-0424-417f-ba39-3072be02adb0")
                .setContentTitle(msg + " " + username)
                .setSmallIcon(R.drawable.ic_upload)
                .setProgress(100, 0, false)
        }
        if (notificationManager == null) {
            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }

        val intent = Intent("keyOpenChat", null, this, MainActivity::class.java)
        intent.putExtra("keyChatWith", username)
        intent.putExtra("key_is_private", isPrivate)
        // Request code 0 with FLAG_UPDATE_CURRENT means each call rewrites the extras of one
        // shared pending intent.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT)

        val notification = notificationBuilder?.setContentIntent(pendingIntent)?.build()
        if (notification != null) {
            startForeground(notificationId, notification)
        }
    }

    fun updateNotification(progressInfo: ProgressInfo) {
        // A progress of 0 shows an indeterminate bar; any other value is drawn out of 100, e.g. 40
        // fills 40 percent.
        val indeterminate = progressInfo.progress == 0
        val notification = notificationBuilder?.setProgress(100, progressInfo.progress, indeterminate)?.build()
        if (notification != null) notificationManager?.notify(notificationId, notification)
    }

    fun completeNotification() {
        val notification = notificationBuilder?.setProgress(100, 100, false)?.build()
        if (notification != null) notificationManager?.notify(notificationId, notification)
    }





    fun updateSendingProgress(dataBase: String, messageId: String, progress: Int) {
        val db = DBManager.Message.getInstance(applicationContext, dataBase).messageDao

        // A count below 1 means no row matched messageId; this is logged and not retried.
        val disposable = db.asyncUpdateSendingProgress(messageId, progress)
            .compose(RxHelper().singleTransformer())
            .subscribe({ nModified ->
                if (nModified < 1) {
                    Log.e(tag, "Fail to update progress, rows updated: $nModified")
                }
            }, { error ->
                Log.e(tag, "Fail to update progress, ${error.localizedMessage}")
            })

        disposablesLocalDb.add(disposable)
    }

    fun updateMediaUploadStage(
        messageId: String,
        dataBase: String,
        stage: StageMediaUploading,
        content: Content? = null
    ): Boolean {

        // Runs the query on the calling thread and blocks it; asyncUpdateMediaUploadStage defers
        // it through fromCallable instead.
        val msgDao: MessageDao = DBManager.Message.getInstance(applicationContext, dataBase).messageDao

        // With content, the stored media content is replaced by a one-element list in the same
        // update as the stage.
        val nUpdated = if (content == null) {
            msgDao.syncUpdateStage(messageId, stage)
        } else {
            msgDao.syncUpdateMediaContentAndStage(messageId, listOf(content), stage)
        }

        // Success means at least one row changed, so an unknown messageId returns false rather
        // than throwing.
        val success = nUpdated > 0
        Log.i(MediaServiceBase.tag, "updated stage to $stage, messageId = $messageId, success = $success")

        return success
    }

    fun asyncUpdateMediaUploadStage(
        messageId: String,
        dataBase: String,
        stage: StageMediaUploading
    ) {
        // The update runs only on subscription, on whatever scheduler RxHelper's transformer
        // applies; a false result is logged as an error, and thrown exceptions reach the error
        // callback.
        val disposable = Single
            .fromCallable { updateMediaUploadStage(messageId, dataBase, stage) }
            .compose(RxHelper().singleTransformer())
            .subscribe({ success ->
                if (!success) {
                    Log.e(MediaServiceBase.tag, "asyncUpdateMediaUploadStage.onSuccessUpdateStage success = $success")
                } else {
                    Log.i(MediaServiceBase.tag, "asyncUpdateMediaUploadStage.onSuccessUpdateStage")
                }
            }, { error ->
                Log.e(MediaServiceBase.tag, "asyncUpdateMediaUploadStage.onFailUpdateStage, ${error.localizedMessage}")
            })

        disposablesLocalDb.add(disposable)
    }


}
