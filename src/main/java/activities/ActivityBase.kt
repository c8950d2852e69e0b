/*
 * Sets up the shared base for screens. onCreate requests portrait orientation, except for a
 * dialog-themed screen on Android 8.0. onResume asks MessageService to start its socket unless a
 * subclass turns that off. The showMessage overloads send text, string resources or errors to
 * MessageUtils, shown on a given view or on the window's content root.
 */
package activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.JsonObject

import entities.Log

import io.reactivex.disposables.Disposable

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import services.MessageService

import utils.MessageUtils
import utils.Repository
import utils.RxHelper

abstract class ActivityBase: AppCompatActivity() {

    private var logDisposable: Disposable ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dialog-themed screens on Android 8.0 keep the default orientation
        var orientation: Int? = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            val typedValue = TypedValue()
            // Passing true for resolveRefs follows attribute references, so typedValue.string
            // holds the theme's own declared name and can be compared with the dialog_theme
            // string.
            this.theme.resolveAttribute(R.attr.themeName, typedValue, true)
            if (getString(R.string.dialog_theme) == typedValue.string)
                orientation = null
        }
        orientation?.let {
            // If this setter throws IllegalStateException, the exception is swallowed and the
            // screen keeps its current orientation instead of failing onCreate.
            try {
                requestedOrientation = it
            } catch (e: IllegalStateException) {
            }
        }
    }

    private fun sendLogUncaughtException() {
        val logFile = Log.logFile
        if (!logFile.exists()) return
        val text = logFile.readText()
        if (text.isEmpty()) return
        val jsonObject = JsonObject()
        jsonObject.addProperty("deviceid", Log.deviceId)
        jsonObject.addProperty("lvl", 4)
        jsonObject.addProperty("str", text)
        val requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
        logDisposable = Repository.MyArea.instance.sendLogAsync(requestBody)
            .compose(RxHelper().singleTransformer())
            .subscribe({ sendLogSuccess(it) }, { sendLogError(it) })
    }

    private fun sendLogSuccess(body: ResponseBody) {
        Log.logFile.delete()
    }
    private fun sendLogError(error: Throwable) {
        error.printStackTrace()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so each return to the screen sends another start request;
        // startService delivers it again even if the service is already running.
        if (startSocketInResume()) {
            val startIntent = Intent(this, MessageService::class.java)
            startIntent.action = "startSocket"
            startService(startIntent)
        }
    }

    /**
     * Defaults to true; a subclass returns false to keep onResume from sending the startSocket
     * intent.
     */
    open fun startSocketInResume(): Boolean {
        return true
    }

    open fun showMessage(msgResId: Int, v: View? = null) {
        // Resolves the resource id to text and uses the String overload, so both take the same
        // view fallback.
        showMessage(getString(msgResId), v)
    }

    open fun showMessage(msg: String, v: View? = null) {
        // With no view given, the content root is used; if that lookup returns null, no message is
        // shown.
        val view = v ?: findViewById(android.R.id.content)
        view?.let { MessageUtils.showMessage(it, msg) }
    }

    open fun showMessage(error: Throwable, v: View? = null, defaultErrorMsgResId: Int = R.string.short_failed_request) {
        val view = v ?: findViewById(android.R.id.content)
        // The default message resource is resolved here and passed with the error, so MessageUtils
        // gets text for it rather than an id.
        view?.let { MessageUtils.showMessage(it, error, getString(defaultErrorMsgResId)) }
    }

    override fun onDestroy() {
        logDisposable?.dispose()
        super.onDestroy()
    }

    fun nope() {}
}
