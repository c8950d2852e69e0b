/*
 * Loads a user record by id from the repository while a progress bar is shown and the subclass's
 * buttons are blocked, then keeps the result in owner. Both the success and error paths call
 * progressOff, which hides the bar and unblocks the buttons again. onCreate must run before any
 * progress call, because progress is lateinit. onDestroy disposes every subscription held in
 * disposables.
 */
package zenrolor.activities

import activities.ActivityBase
import android.os.Bundle
import android.view.View
import androidx.core.widget.ContentLoadingProgressBar
import entities.data.common.User
import io.reactivex.disposables.CompositeDisposable
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import utils.Repository
import utils.RxHelper

abstract class DetailsUtil : ActivityBase() {

    /**
     * The view with this id must be findable when onCreate runs, since findViewById is called
     * right after super.onCreate.
     */
    abstract val progressId: Int

    abstract fun blockButtons()
    abstract fun unblockButtons()

    var owner: User? = null

    val disposables: CompositeDisposable = CompositeDisposable()

    lateinit var progress : ContentLoadingProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        progress = findViewById(progressId)
    }

    override fun onDestroy() {
        // Hides the bar and unblocks buttons before pending requests are cancelled, so they are
        // not left blocked.
        progressOff()
        // Disposing cancels any getUserById still running, so its callbacks will not run after
        // destruction.
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Loads the owner remotely when it is not known yet.
     */
    private fun openProfileFragment(userId: String? = null) {
        when {
            owner != null -> { }
            userId != null -> loadOwnerInfoRemote(userId)
        }
    }

    // Load user info.
    private fun loadOwnerInfoRemote(userId: String) {
        // Buttons stay blocked until onLoadUserOwnerRemoteSuccess or onError calls progressOff.
        progressOn()
        // The request body is a JSON object with a single "id" key, e.g. {"id":"42"} for userId
        // "42".
        val data = JSONObject()
        data.put("id", userId)
        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/json"), data.toString())
        val single = Repository.MyArea.getInstance().getUserById(body).compose(RxHelper().singleTransformer())
        val disposable = single.subscribe(::onLoadUserOwnerRemoteSuccess, ::onError)
        disposables.add(disposable)
    }

    private fun onLoadUserOwnerRemoteSuccess(user : User) {
        progressOff()
        owner = user
        // owner is now non-null, so this call takes the first branch and starts no further load.
        openProfileFragment()
    }

    fun onError(error: Throwable) {
        progressOff()
        showMessage(error)
    }

    private fun progressOn() {
        progress.visibility = View.VISIBLE
        blockButtons()
    }

    private fun progressOff() {
        progress.visibility = View.INVISIBLE
        unblockButtons()
    }
}
