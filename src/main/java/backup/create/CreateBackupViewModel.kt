/*
 * Builds a backup of the chats and uploads it on an Rx chain. backup reads the username and
 * advertising ID and loads the recent messages. It turns them into channels, collects the messages
 * of each private chat and serializes everything through CreateBackupAdapter. The JSON is uploaded
 * as a multipart file with a blocking call, and the emitter completes only when the response body
 * reports Created.
 */
package backup.create

import android.app.Application
import android.content.Context
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import backup.restore.Channel
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.util.Base64Utils
import com.google.gson.GsonBuilder
import entities.data.common.RecentMessage
import entities.data.message.Message
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.disposables.Disposable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import utils.DBManager
import utils.Preference
import utils.Repository
import utils.RxHelper

/**
 *
 * The view model that supplies backup assets and requests the creation of a backup.
 *
 * */
class CreateBackupViewModel(application: Application) : AndroidViewModel(application) {

    private var disposable: Disposable? = null

    fun createBackup(onComplete: () -> Unit, onError: (Throwable) -> Unit) {
        // The blocking database and network work runs inside the Completable, so the threads
        // chosen by RxHelper's transformer decide where it runs. The disposable is kept for
        // onCleared.
        disposable = Completable.create { backup(it) }
            .compose(RxHelper().completableTransformer())
            .subscribe({
                onComplete.invoke()
            }) {
                onError.invoke(it)
            }
    }

    private fun backup(emitter: CompletableEmitter) {
        getApplication<Application>().let {
            val username = Preference.getUsername(it) ?: run {
                // Every emitter call checks isDisposed first, since onCleared may dispose the
                // subscriber while the work is still running.
                if (!emitter.isDisposed) emitter.onError(Throwable("No username stored"))
                return
            }
            // This call blocks and may throw; an exception thrown inside Completable.create
            // reaches the subscriber as onError.
            val advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(it)
            val deviceId = advertisingInfo.id
            val deviceType = "${Build.MANUFACTURER} ${Build.MODEL}"

            // Get data
            val recentMessages = DBManager.Root.getInstance(it).recentMessageDao.loadAll()
            val businessChannels = backupBusinessChat(recentMessages)
            val userMessages = backupPrivateChat(it, recentMessages, emitter)

            // Create data
            val json = CreateBackupAdapter.SerializeInfo(
                username,
                deviceId,
                "android",
                deviceType,
                businessChannels,
                userMessages
            ).let { serializeInfo ->
                GsonBuilder()
                    .registerTypeAdapter(CreateBackupAdapter.SerializeInfo::class.java, CreateBackupAdapter())
                    .create()
                    .toJson(serializeInfo)
            }

            // An ID "abc" with type "Maker X1" gives "abc_android_Maker X1". This is Base64
            // URL-safe encoded without padding and given a .json suffix, so the file name depends
            // only on the device ID and type.
            val userInfo = "${deviceId}_android_${deviceType}"

            val fileName = Base64Utils.encodeUrlSafeNoPadding(userInfo.toByteArray()) + ".json"
            val multipartBody = MultipartBody.Part
                .createFormData("" ,fileName, RequestBody.create(MediaType.parse("application/json"), json))

            val response = Repository.cloud()
                .uploadBackup(username, fileName, multipartBody)
                .execute()

            response.body()?.let {
                // Success is recognised only by a body whose message is exactly "Created". A
                // successful response with any other message falls through to the error path,
                // where Retrofit's errorBody is null, so the Throwable has a null message.
                if (it.message == "Created") {
                    // Backup success
                    if (!emitter.isDisposed) emitter.onComplete()
                    return
                }
            }

            // Failed
            val error = response.errorBody()?.string()
            if (!emitter.isDisposed) emitter.onError(Throwable(error))
        }
    }

    /**
     * Private chats keep the peer in title and have an empty id.
     */
    private fun backupBusinessChat(recentMessages: List<RecentMessage>) =
        recentMessages
            .filter { !it.isPrivateChat }
            .map { rm ->
                Channel(
                    id = rm.chatWith,
                    title = rm.displayName ?: "",
                    isWithUser = false,
                    lastMessageDate = rm.date/1000
                )
            }.plus(
                recentMessages
                    .filter { it.isPrivateChat }
                    .map { rm ->
                        Channel(
                            id = "",
                            title = rm.chatWith,
                            isWithUser = true,
                            lastMessageDate = rm.date/1000
                        )
                    }
            )

    /**
     * Opens each private chat's own message database by peer and reads all its messages. If the
     * subscriber has been disposed, it stops early and returns only the messages gathered so far.
     */
    private fun backupPrivateChat(context: Context, recentMessages: List<RecentMessage>, emitter: CompletableEmitter): List<Message> {
        val ret = ArrayList<Message>()
        recentMessages
            .filter { it.isPrivateChat }
            .forEach { rm ->
                val database = DBManager.Message.getDatabase(context, rm.chatWith)
                val list = database.messageDao.loadAll()
                // Each database is closed right after loadAll, so per-chat databases are not left
                // open across iterations.
                database.close()
                ret.addAll(list)
                if (emitter.isDisposed) return ret // late exit
            }
        return ret
    }

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }
}
