package backup.restore

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import com.google.gson.GsonBuilder
import entities.data.common.RecentMessage
import entities.data.message.Message
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.disposables.Disposable
import java.util.Calendar
import services.MessageService
import utils.DBManager
import utils.Preference
import utils.Repository
import utils.RxHelper

class BackupRestoreViewModel(application: Application) : AndroidViewModel(application) {
  private var disposable: Disposable? = null
  private var onSuccess: () -> Unit = {}
  private var onError: (Throwable) -> Unit = {}
  // How the restore ended, told again to the callbacks of a view made after it.
  private var outcome: (() -> Unit)? = null

  /**
   * With no stored username this fails at once with a bare Throwable. Otherwise it downloads the
   * backup, then restores it in a second Rx stage.
   */
  fun restore(file: String, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
    // The callbacks are kept in fields and read when the restore ends, so the latest view's get the result.
    this.onSuccess = onSuccess
    this.onError = onError
    // A recreated view asks again: the restore already started is not run a second time, and it
    // reports to the new callbacks.
    if (disposable != null) {
      outcome?.invoke()
      return
    }
    val application = getApplication<Application>()
    val me = Preference.getUsername(application)
    if (me.isNullOrEmpty()) {
      onError(Throwable())
    } else {
      val gson = GsonBuilder().apply {
        registerTypeAdapter(BackupPayload::class.java, BackupPayloadJsonDeserializer(me))
      }.create()
      disposable = Repository.cloud(gson).downloadBackup(me, file).compose(RxHelper().singleTransformer()).subscribe(
        { backupPayload -> onDownloadBackupSuccess(backupPayload, me) },
        { throwable -> finish { this.onError(throwable) } },
      )
    }
  }

  override fun onCleared() {
    disposable?.dispose()
    super.onCleared()
  }

  private fun onDownloadBackupSuccess(backupPayload: BackupPayload, me: String) {
    val completable = Completable.create { emitter ->
      restore(emitter, backupPayload, me)
    }.compose(RxHelper().completableTransformer())
    // This replaces the finished download subscription, so onCleared disposes the restore instead.
    disposable = completable.subscribe({ finish { onSuccess() } }, { error -> finish { onError(error) } })
  }

  /** Reports how the restore ended, and keeps that for the callbacks of a later view. */
  private fun finish(report: () -> Unit) {
    outcome = report
    report()
  }

  private fun restore(emitter: CompletableEmitter, backupPayload: BackupPayload, me: String) {
    restorePrivateChat(emitter, backupPayload.messages, me)
    restoreGroupChat(backupPayload.channels)
    // Once disposed, the emitter is not completed.
    if (!emitter.isDisposed) {
      emitter.onComplete()
    }
  }

  private fun restorePrivateChat(emitter: CompletableEmitter, messages: List<Message>, username: String) {
    val currentUser = username.lowercase()
    // Each key names one conversation database. With me = "a" and messages a→b and b→a, this first
    // gives b:[a→b] and a:[b→a]. The merge below moves b→a into b, leaving b:[a→b, b→a].
    val messagesForDatabase = messages.groupBy { it.to }.toMutableMap()
    // Add a Database for each sender you never wrote to (messages to you are combined below)
    messages.groupBy { it.from }.forEach { (from, messages) ->
      // Ignore those conversations for which we have already combine messages.
      if (!messagesForDatabase.containsKey(from)) {
        messagesForDatabase[from] = messages.filter { it.to != currentUser }
      }
    }
    // To combine all self messages stored in the current user database
    // (we have already combine messages with the current user as the recipient)
    messagesForDatabase[currentUser]?.groupBy { it.from }?.forEach { (from, messages) ->
      val updatedMessages = messagesForDatabase.getValue(from) + messages
      messagesForDatabase[from] = updatedMessages
    }
    // Remove current user database as we insert self messages in other database.
    messagesForDatabase.remove(currentUser)
    val application = getApplication<Application>()
    DBManager.Root.getInstance(application).recentMessageDao.run {
      messagesForDatabase.forEach { (user, messages) ->
        if (!emitter.isDisposed) {
          val db = DBManager.Message.getInstance(application, user)
          db.messageDao.run {
            for (chunk in messages.chunked(100)) {
              syncInsert(chunk)
            }
          }
          // The database is closed only when DBManager.Message holds no instance for this user, so
          // a held one stays open.
          if (!DBManager.Message.hasDbInstance(user)) {
            db.close()
          }
          // The highest-sequence message becomes the recent entry, and an empty list adds none.
          messages.maxByOrNull { m -> m.sequence }?.apply {
            val recentMessage = RecentMessage(user, timestamp, 0, true, message = this)
            insertSync(recentMessage)
          }
        } else {
          // This skips the remaining conversations after disposal.
          return@run
        }
      }
    }
  }

  private fun restoreGroupChat(channels: List<Channel>) {
    val application = getApplication<Application>()
    val accessToken = Preference.getAccessToken(application)
    val groupChats = HashMap<String, Long>().apply {
      // Each channel id maps to the current time, and a repeated id keeps one entry.
      channels.forEach { put(it.id, Calendar.getInstance().timeInMillis) }
    }
    Preference.setGroupChats(application, groupChats)

    val intent = Intent(application, MessageService::class.java).apply {
      action = "joinGroupChats"
      putExtra("accessToken", accessToken)
    }
    application.startService(intent)
  }
}
