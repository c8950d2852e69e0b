/*
 * Builds the JSON request bodies, auth header values and OkHttp clients used for network calls,
 * and turns request errors into messages on a fragment. Every body overload serializes its input
 * to a JSON string and sends it with the fixed `application/json` type, so callers never deal with
 * OkHttp media types. The token helpers read the stored token and prefix it for use as an auth
 * header value. No state is kept between calls, so the members can be called in any order.
 */
package utils

import android.content.Context

import com.google.gson.Gson
import com.google.gson.JsonObject

import fragments.BaseFragment

import java.net.UnknownHostException

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import utils.interceptors.CustomInterceptor

object RequestUtils {

    /**
     * Shared by every body overload, so changing it changes the declared type of every request
     * body built here.
     */
    private const val contentType: String = "application/json"

    // region jsonBody
    fun jsonBody() = RequestBody.create(MediaType.parse(contentType), "{}")

    /**
     * Going through JsonObject keeps the JSON type of the value: true gives {"name":true}, 5 gives
     * {"name":5}, and a string value is quoted and escaped.
     */
    fun jsonBody(parameterName: String, value: Boolean): RequestBody = JsonObject().apply {
        addProperty(parameterName, value)
    }.run { RequestBody.create(MediaType.parse(contentType), this@run.toString()) }

    fun jsonBody(parameterName: String, value: String): RequestBody = JsonObject().apply {
        addProperty(parameterName, value)
    }.run { RequestBody.create(MediaType.parse(contentType), this@run.toString()) }

    fun jsonBody(parameterName: String, value: Int): RequestBody = JsonObject().apply {
        addProperty(parameterName, value)
    }.run { RequestBody.create(MediaType.parse(contentType), this@run.toString()) }

    /**
     * The pairs go through mapOf first, so with a duplicate key the later pair wins. With no pairs
     * the body is {}.
     */
    fun <K, V> jsonBody(vararg pairs: Pair<K, V>): RequestBody =
        RequestBody.create(MediaType.parse(contentType), Gson().toJson(mapOf(*pairs)))

    fun jsonBody(map: Map<String, Any>): RequestBody =
        RequestBody.create(MediaType.parse(contentType), Gson().toJson(map))

    /**
     * The string is sent exactly as given and is not checked to be valid JSON.
     */
    fun jsonBody(content: String): RequestBody =
        RequestBody.create(MediaType.parse(contentType), content)
    // endregion


    // region accessToken
    fun authAccessToken(): String? = Preference.getAccessToken()?.run {
        "appnettoken $this"
    }

    /**
     * Gives null when no token is stored, so the caller can leave the header out; a stored token
     * abc gives "appnettoken abc".
     */
    fun getAccessToken(context: Context): String? = Preference.getAccessToken(context)?.run {
        "appnettoken $this"
    }
    // endregion

    // region client
    fun getCustomHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(CustomInterceptor())
        .build()

    /**
     * The same client for callers that read it as a property; each read builds a new one.
     */
    @get:JvmName("customHttpClient")
    val customHttpClient: OkHttpClient
        get() = getCustomHttpClient()
    // endregion

    // region Errors
    fun onError(fragment: BaseFragment, error: Throwable?) {
        // UnknownHostException is tested before the catch-all branch so that a lookup failure
        // shows the fixed text. A null error shows the resource string.
        when (error) {
            is UnknownHostException -> fragment.showMessage("No internet connection")
            null -> fragment.showMessage(R.string.consulting_balance_error)
            else -> fragment.showMessage(error)
        }
    }
    // endregion

}
