/*
 * Fetches the list of stored backups for the saved username and passes it to callbacks.
 * requestBackup builds a Gson whose ArrayList adapter unwraps the response and subscribes to the
 * cloud request, keeping the subscription so onCleared can dispose it.
 */
package backup.availability

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import backup.Backup
import com.google.gson.GsonBuilder
import io.reactivex.disposables.Disposable
import utils.Preference
import utils.Repository
import utils.RxHelper

class BackupAvailabilityViewModel(application: Application) : AndroidViewModel(application) {

    private var disposable: Disposable? = null

    fun requestBackup(onSuccess: (backupList: ArrayList<Backup>) -> Unit, onError: (Throwable) -> Unit) {
        val username = Preference.getUsername(getApplication())
        // A missing or empty username fails at once with a message-less Throwable, and no request
        // is made.
        if (username.isNullOrEmpty()) {
            onError.invoke(Throwable())
            return
        }

        val gson = GsonBuilder()
            .registerTypeAdapter(ArrayList::class.java, BackupJsonDeserializer())
            .create()

        disposable = Repository.cloud(gson).requestBackup(username)
            .compose(RxHelper().singleTransformer())
            .subscribe({
                onSuccess.invoke(it)
            }) {
                onError.invoke(it)
            }
    }

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }
}
