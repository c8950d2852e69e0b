/*
 * Shows a progress dialog that cannot be cancelled and runs the sign-out once it appears. If it
 * was created with checkCreateBackupAvailability set, it first counts recent messages. Any message
 * dismisses it and hands control to signOutOnUnsavedDataAvailable; a count of zero or a failed
 * count signs out. The sign-out clears local state through Rx, then dismisses and reports
 * signOutSuccess or signOutError. One disposable field holds the current subscription and is
 * disposed in onDestroy.
 */
package authentication.signout

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater

import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.DialogFragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textview.MaterialTextView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson

import consulting.repository.XBusinessConsultRepository

import core.MyArea

import io.reactivex.Completable
import io.reactivex.disposables.Disposable

import java.io.File

import eltavex.repository.MeOnMapLocationManager

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import contracts.requests.RTM

import services.MessageService

import utils.DBManager
import utils.Preference
import utils.Repository
import utils.RxHelper

class SignOutProgressDialog : DialogFragment(), DialogInterface.OnShowListener {
    private var checkCreateBackupAvailability: Boolean = false
    private var disposable: Disposable? = null
    private lateinit var signOutListener: SignOutListener

    companion object {
        /**
         * The flag travels in the arguments Bundle, so it survives fragment recreation and is read
         * back in onShow.
         */
        fun newInstance(checkCreateBackupAvailability: Boolean): DialogFragment {
            return SignOutProgressDialog().apply {
                arguments = Bundle().apply {
                    putBoolean("checkCreateBackupAvailability", checkCreateBackupAvailability)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        signOutListener = context as SignOutListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The user cannot close the dialog while the work runs; only the result handlers dismiss
        // it.
        isCancelable = false
        val contentView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_progress, null)
        contentView.findViewById<MaterialTextView>(R.id.progress_title).setText(R.string.navigation_sign_out)
        val dialog = MaterialAlertDialogBuilder(requireContext()).setView(contentView).create()
        // Work starts from onShow, not from onCreateDialog, so the progress UI is visible before
        // any callback can dismiss it.
        dialog.setOnShowListener(this)
        return dialog
    }

    override fun onShow(dialog: DialogInterface?) {
        // Missing arguments default to false, which goes straight to the sign-out.
        checkCreateBackupAvailability = arguments?.getBoolean("checkCreateBackupAvailability") ?: false
        if (checkCreateBackupAvailability)
            checkCreateBackupAvailability()
        else
            signOut()
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    private fun checkCreateBackupAvailability() {
        // Counts recent-message rows on the transformer's schedulers; the subscription is kept so
        // onDestroy can cancel it.
        disposable = DBManager.Root.getInstance(requireContext()).recentMessageDao.count()
                .compose(RxHelper().singleTransformer())
                .subscribe(
                        { checkCreateBackupAvailabilitySuccess(it) },
                        { checkCreateBackupAvailabilityError(it) }
                )
    }

    private fun checkCreateBackupAvailabilitySuccess(messageCount: Int) {
        // For example, a count of 3 dismisses this dialog and defers to the listener without
        // clearing anything, while 0 signs out immediately.
        if (messageCount > 0) {
            dismissAllowingStateLoss()

            signOutListener.signOutOnUnsavedDataAvailable()
        } else signOut()
    }

    /**
     * A failed count does not block the sign-out; it proceeds as if there were nothing to back up.
     */
    private fun checkCreateBackupAvailabilityError(cause: Throwable) {
        cause.printStackTrace()
        signOut()
    }

    private fun signOut() {
        // Replaces the disposable. When called after a count, that earlier Single has already
        // finished.
        disposable = Completable.fromAction { signOutAsync() }
                .compose(RxHelper().completableTransformer())
                .subscribe({
                    onSignOutSuccess()
                },
                        { onSignOutError(it) })
    }

    private fun signOutAsync() {
        // With no context, the block is skipped and the Completable still completes normally.
        context?.also { appContext ->
            val accessToken = Preference.getAccessToken(appContext)

            // The token is read before the clear because both unregister calls below need it. A
            // synchronous commit that returns false throws, which routes to onSignOutError.
            var result = Preference.preferences(appContext).edit().clear().commit()
            if (!result) throw Exception("O_o")

            val intent = Intent(appContext, MessageService::class.java)
            intent.action = "restartSocket"
            appContext.startService(intent)

            NotificationManagerCompat.from(appContext).cancelAll()

            val defaultLogo = File(appContext.filesDir, "logo")
            defaultLogo.delete()

            FirebaseInstanceId.getInstance().deleteInstanceId()
            XBusinessConsultRepository.clearBusinessAboutPage(appContext)

            MeOnMapLocationManager.stopLocationUpdate(appContext)
            unregisterSignalingFCMPushToken(accessToken)
            unregisterRtmFCMPushToken(accessToken)

            val rootDb = DBManager.Root.getInstance(appContext)

            val messageDao = rootDb.recentMessageDao

            val recentMessages = messageDao.loadAll()
            // Each recent-message row names a chat whose own database is emptied, removed from the
            // DBManager cache and closed, in that order.
            recentMessages.forEach {
                val chatDb = DBManager.Message.getInstance(appContext, it.chatWith)
                chatDb.messageDao.deleteAll()

                DBManager.Message.removeDbInstance(it.chatWith)

                chatDb.close()
            }

            // After the per-chat databases are cleared, the root tables for recent messages,
            // calls, contacts and consult points are emptied.
            messageDao.deleteAll()

            val callDao = rootDb.callDao

            callDao.deleteAll()

            rootDb.contactDao.deleteAll()
            rootDb.xPointConsultDao.deleteAll()
        }
    }

    /**
     * Skipped when the token or context is null. The JSON keeps insertion order because of
     * linkedMapOf. subscribe() fires the request without waiting, so the sign-out does not depend
     * on its result.
     */
    private fun unregisterSignalingFCMPushToken(accessToken: String?) {
        if (accessToken != null && context != null) {
            val tokenData = linkedMapOf<String, String>()
            tokenData["accessToken"] = accessToken
            tokenData["deviceId"] = MyArea.applicationDeviceId()
            tokenData["bundleId"] = MyArea.applicationPackageName

            val jsonData = Gson().toJson(tokenData)

            val body = RequestBody.create(MediaType.parse("application/json"), jsonData)

            Repository.signalling().unregisterToken(body).subscribe()
        }
    }

    /**
     * Unlike the signalling call, the token goes in a Bearer Authorization header rather than in
     * the body.
     */
    private fun unregisterRtmFCMPushToken(accessToken: String?) {
        if (accessToken != null && context != null) {
            val tokenData = linkedMapOf<String, String>()
            tokenData["deviceId"] = MyArea.applicationDeviceId()
            tokenData["bundleId"] = MyArea.applicationPackageName

            val jsonData = Gson().toJson(tokenData)

            val body = RequestBody.create(MediaType.parse("application/json"), jsonData)

            // Retrofit requires the base URL to end with a separator
            var baseUrl = "https://rtm.service.example"
            if (!baseUrl.endsWith(File.separator)) {
                baseUrl = StringBuffer(baseUrl).append(File.separator).toString()
            }

            // A separate Retrofit instance is built for this one call, using the shared OkHttp
            // setup from Repository.
            val rtm = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(Repository.setupOkHttp(OkHttpClient.Builder()).build())
                    .build()
                    .create(RTM::class.java)

            rtm.unregisterPushToken("Bearer $accessToken", body).subscribe()
        }
    }

    /**
     * The dialog is dismissed before the listener is notified, so the host reacts with the
     * progress UI already gone.
     */
    private fun onSignOutSuccess() {
        dismissAllowingStateLoss()

        signOutListener.signOutSuccess()
    }

    /**
     * Any throwable from signOutAsync, including the failed commit, arrives here.
     */
    private fun onSignOutError(cause: Throwable) {
        dismissAllowingStateLoss()

        signOutListener.signOutError(cause)
    }
}
