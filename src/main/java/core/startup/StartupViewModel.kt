/*
 * Runs app startup chores from a view model: each public method launches a coroutine on
 * viewModelScope with the shared errorHandler, and a private suspend counterpart does the blocking
 * work on Dispatchers.IO through Preference and Repository. Results reach callers through
 * callbacks, which run back on viewModelScope's main dispatcher after withContext returns. Token
 * refresh stores the new tokens and then registers the FCM token with the fresh access token;
 * registerFCMToken reaches the same registration with a null token, so the stored access token is
 * used instead. Reseller refresh uses an Rx chain instead of a coroutine and publishes its result
 * on EventBus.
 */
package core.startup

import activities.OutOfDateVersionActivity

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.google.android.gms.tasks.Tasks
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import constants.Constants

import contracts.requests.Identity

import entities.Log
import entities.data.reseller.ResellerData

import java.io.File

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Credentials
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import services.MessageService

import utils.Preference
import utils.Repository
import utils.RxHelper

import core.data.Reseller
import core.events.EventBus

class StartupViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Receives uncaught exceptions from every coroutine launched here; its body is empty, so a
     * thrown request error ends that coroutine and no callback runs.
     */
    private val errorHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
        }
    }

    /**
     * The Application context, so it can still be used from background work after an Activity is
     * gone.
     */
    private val context: Context
        get() = getApplication<Application>()

    fun sendLogDeviceInfo() {
        viewModelScope.launch(errorHandler) {
            sendLogDeviceInfoStart()
        }
    }

    private suspend fun sendLogDeviceInfoStart() = withContext(Dispatchers.IO) {
        // The flag is set only after a successful send, so a failed upload is tried again on the
        // next call; once set, later calls return before building the log.
        if (Preference.isDeviceInfoSend(context)) return@withContext

        var logvar =
            "Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT + "\n" +
                    "Build.DEVICE: " + Build.DEVICE + "\n" +
                    "Build.BOOTLOADER: " + Build.BOOTLOADER + "\n" +
                    "Build.BRAND: " + Build.BRAND + "\n" +
                    "Build.HARDWARE: " + Build.HARDWARE + "\n" +
                    "Build.MANUFACTURER: " + Build.MANUFACTURER + "\n" +
                    "Build.MODEL: " + Build.MODEL + "\n" +
                    "Build.PRODUCT: " + Build.PRODUCT + "\n"

        // Gson writes this as a JSON object in insertion order, e.g.
        // {"deviceid":…,"lvl":1,"str":"Build.VERSION.SDK_INT: …\n…"}.
        val myMap =
            mapOf<String, Any>(
                "deviceid" to Log.deviceId,
                "lvl" to 1,
                "str" to logvar
            )
        val json = Gson().toJson(myMap)
        val body = RequestBody.create(MediaType.parse("application/json"), json)

        // An unsuccessful response leaves the flag false, so the next call sends again.
        val response = Repository.MyArea.getInstance().sendLog(body)
        if (response.isSuccessful) Preference.setDeviceInfoSend(context, true)
    }

    /**
     * The callback runs only when the update returned true; if getUserData throws, errorHandler
     * takes the exception and the callback never runs.
     */
    fun updateUserInfo(onUserInfoUpdated: () -> Unit) {
        viewModelScope.launch(errorHandler) {
            val updated = updateUserInfoStart()
            if (updated) onUserInfoUpdated()
        }
    }

    private suspend fun updateUserInfoStart() = withContext(Dispatchers.IO) {
        // Without a stored username the fetch is skipped and false is returned.
        val login = Preference.getUsername(context) ?: return@withContext false

        val user = Repository.MyArea.getInstance().getUserData()
        // Whatever getUserData returned is stored before true is reported.
        Preference.setUser(context, user)
        true
    }

    fun checkForNewVersion(onNewVersionAvailable: (Intent) -> Unit) {
        viewModelScope.launch(errorHandler) {
            val newVersionIntent = checkForNewVersion()
            if (newVersionIntent != null)
                onNewVersionAvailable(newVersionIntent)
        }
    }

    private suspend fun checkForNewVersion(): Intent? = withContext(Dispatchers.IO) {
        val build = 49

        val myMap =
            mapOf<String, Any>(
                "platform" to "android",
                "build" to build,
                "version" to "1.2.1"
            )
        val json = Gson().toJson(myMap)
        val body = RequestBody.create(MediaType.parse("application/json"), json)

        val response = Repository.MyArea.getInstance().requestLastVersion(body)
        // Any value other than exactly true counts as out of date: valid=false and valid=null both
        // produce the intent, and only valid=true returns null.
        if (response.valid != true) {
            // The extras are copied from the response as they are and may be null.
            val intent = Intent(context, OutOfDateVersionActivity::class.java).apply {
                putExtra("keyMessage", response.message)
                putExtra("keyVersion", response.version)
                putExtra("keyUrl", response.url)
            }
            return@withContext intent
        } else return@withContext null
    }

    fun refreshToken() {
        viewModelScope.launch(errorHandler) {
            refreshTokenStart()
        }
    }

    private suspend fun refreshTokenStart() = withContext(Dispatchers.IO) {
        // Both the stored refresh token and the endpoint are required; if either is missing the
        // method returns with no FCM registration.
        val refreshToken = Preference.getRefreshToken(context) ?: return@withContext
        val endPoint = Preference.getTokenEndPoint(context) ?: return@withContext

        // Basic authorization header sent alongside the grant_type and refresh_token form keys.
        val authHeader = Credentials.basic("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")

        val keys = mapOf(
            Pair("grant_type", "refresh_token"),
            Pair("refresh_token", refreshToken)
        )

        // Retrofit needs the base url to end with a separator
        val baseUrl = if (endPoint.endsWith(File.separator)) endPoint
        else StringBuffer(endPoint).append(File.separator).toString()

        // A new service is built on each call against the stored endpoint, with the OkHttp client
        // set up by Repository.setupOkHttp.
        val service = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(Repository.setupOkHttp(OkHttpClient.Builder()).build())
            .build()
            .create(Identity::class.java)
        val response = service.refreshToken(authHeader, keys)

        // A null body takes the else branch; both branches go on to FCM registration, success
        // passing the new access token and failure passing null so the stored one is used.
        val jsonResponse = response.body()
        if (jsonResponse != null) {
            Preference.setAccessToken(context, jsonResponse.accessToken)
            Preference.setRefreshToken(context, jsonResponse.refreshToken)

            registerFCMTokenStart(jsonResponse.accessToken)
        } else {
            val errorString = response.errorBody()?.string()
            // An error body Gson cannot parse gives null, so erroCode is null and no when branch
            // matches.
            val error: HashMap<String, Any>? = try {
                Gson().fromJson<HashMap<String, Any>>(
                    errorString,
                    object : TypeToken<HashMap<String, Any>>() {}.type
                )
            } catch (e: Exception) {
                null
            }
            val erroCode = error?.get("error")
            // Only "invalid_grant" is logged; any other error code passes without a message.
            when (erroCode) {
                "invalid_grant" -> {
                    android.util.Log.w(
                        Constants.GLOBAL_TAG,
                        "When the token expires, requests will not work"
                    )
                }
            }

            registerFCMTokenStart(null)
        }
    }

    fun registerFCMToken() {
        viewModelScope.launch(errorHandler) {
            registerFCMTokenStart(null)
        }
    }

    private suspend fun registerFCMTokenStart(accessToken: String?) = withContext(Dispatchers.IO) {
        var fcmToken: String? = null

        // block until the instance id task has completed
        try {
            val instanceId = FirebaseInstanceId.getInstance().instanceId
            // Tasks.await blocks this IO thread until the task finishes, and it throws when called
            // on the main thread, so this must stay inside the IO context.
            Tasks.await(instanceId)
            val instance = instanceId.result
            fcmToken = instance?.token
        } catch (e: Exception) {
            Log.saveLog(e)
        }

        // A null token, from a failed task or an empty result, skips both registrations.
        if (fcmToken != null) {
            registerFcmTokenForMessages(fcmToken)
            registerFcmTokenForCalls(fcmToken, accessToken)
        }
    }

    /**
     * Hands the token to MessageService as a "registerFCMToken" action and does not wait for the
     * service to handle it.
     */
    private fun registerFcmTokenForMessages(fcmToken: String) {
        val messageService = Intent(context, MessageService::class.java)
        messageService.action = "registerFCMToken"
        messageService.putExtra("token", fcmToken)
        context.startService(messageService)
    }

    private suspend fun registerFcmTokenForCalls(fcmToken: String, token: String?) {
        // An explicit token wins over the stored one; with neither, nothing is sent.
        val accessToken = token ?: Preference.getAccessToken(context)
        if (accessToken != null) {

            val deviceId = core.MyArea.applicationDeviceId()

            // LinkedHashMap keeps the keys in insertion order
            val myMap =
                linkedMapOf(
                    Pair("platform", "android"),
                    Pair("deviceId", deviceId),
                    Pair("token", fcmToken),
                    Pair("accessToken", accessToken),
                    Pair("bundleId", core.MyArea.applicationPackageName)
                )
            // Produces e.g.
            // {"platform":"android","deviceId":…,"token":…,"accessToken":…,"bundleId":…}.
            val json = Gson().toJson(myMap)
            val body = RequestBody.create(MediaType.parse("application/json"), json)
            Repository.signalling().registerToken(body)
        }
    }

    fun createNotificationChannels() {
        viewModelScope.launch(errorHandler) { createNotificationChannelsStart() }
    }

    private suspend fun createNotificationChannelsStart() = withContext(Dispatchers.IO) {
        // Channel creation runs on the IO dispatcher.
        StartUpNotificationChannels().create(context)
    }

    /**
     * Not a coroutine: it subscribes to an Rx Single and returns at once.
     */
    fun refreshCurrentReseller() {
        refreshCurrentResellerAsync()
    }

    private fun refreshCurrentResellerAsync() {
        Repository.MyArea.getInstance().utilCurrentReseller()
            .compose(RxHelper().singleTransformer<ResellerData>())
            .subscribe({
                // Reseller data is updated before the event is posted, so listeners reading
                // Reseller on ResellerUpdate see the new data.
                Reseller.updateData(it)
                EventBus.post(EventBus.ResellerUpdate(it))
            }, {
                //failure
                onIgnoreError(it)
            })
    }

    private fun onIgnoreError(t: Throwable) {
        // Failures are only written to the debug log; Reseller keeps its previous data.
        android.util.Log.d("TAG", "event received: " + t)
    }
}
