/*
 * Evaluates an opening-hours string by loading a local HTML page into a new WebView on each call
 * and running that page's getHours JavaScript function with the hours and a location object. When
 * the page finishes loading, the script runs. Its JSON result is parsed with a Gson that turns
 * Date fields from numbers into Date objects. The parsed value, or null, goes to the callback, and
 * then the WebView is destroyed.
 */
package utils

import android.content.Context
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException

import entities.data.applications.OpenHours

import extensions.getLollipopFixWebView

import java.lang.reflect.Type
import java.text.ParseException
import java.util.Date

/**
 * Calculates opening hours by running a javascript helper inside a webview
 */
class OpeningHoursCalculator() {

    /**
     * @param openingHours open_hours string
     * @param countryCode country code
     * @param lat latitude
     * @param lon longitude
     * @param callback receives the result, or null when it could not be evaluated
     */
    fun calculate(
        context: Context,
        openingHours: String,
        countryCode: String?,
        lat: Double,
        lon: Double,
        callback: (OpenHours?) -> Unit
    ) {
        // A null country code falls back to "MD"; a given one is upper-cased, so "de" becomes
        // "DE".
        val cc = countryCode?.uppercase() ?: "MD"
        // Coordinates are sent as strings, so lat 47.0 becomes "47.0", and the country code is
        // nested under address.
        val data = mapOf("lat" to lat.toString(), "lon" to lon.toString(), "address" to mapOf("country_code" to cc))
        val dataStr = Gson().toJson(data)


        WebView(context.getLollipopFixWebView()).apply {
            settings.javaScriptEnabled = true
            loadUrl("file:///android_asset/openinghours.html")

            this.webViewClient = object : WebViewClient() {

                override fun onPageFinished(view: WebView, url: String) {
                    // Passing the hours through Gson turns them into a quoted, escaped JavaScript
                    // string literal, while dataStr is spliced in as an object literal.
                    val js = "getHours(" + Gson().toJson(openingHours) + "," + dataStr + ");"

                    this@apply.evaluateJavascript(js, object : ValueCallback<String> {
                        override fun onReceiveValue(jsonString: String?) {
                            // A null result is reported as null, and malformed JSON is also
                            // reported as null through the catch below.
                            if (jsonString == null) {
                                callback.invoke(null)
                            } else {
                                try {
                                    val gson = GsonBuilder()
                                        .registerTypeAdapter(Date::class.java, DateDeserializer())
                                        .create()
                                    val openHours = gson.fromJson(jsonString, OpenHours::class.java)

                                    callback.invoke(openHours)
                                } catch (json: JsonSyntaxException) {
                                    callback.invoke(null)
                                }
                            }
                            // Runs on every outcome, so the WebView is released after its single
                            // evaluation.
                            view.destroy()
                        }
                    })
                }
            }
        }
    }

    /**
     * Deserializes a millisecond timestamp into a Date
     */
    class DateDeserializer : JsonDeserializer<Date> {
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Date? {
            // Reads the element as a long count of milliseconds since the epoch; a null element
            // yields null.
            return json?.asLong?.let { timeStamp ->
                try {
                    val date = Date()
                    date.time = timeStamp
                    date
                } catch (timestampError: ParseException) {
                    null
                }
            }
        }
    }
}
