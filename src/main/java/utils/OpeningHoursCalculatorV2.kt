/*
 * Keeps one WebView with the opening-hours page loaded, so repeated evaluations reuse it instead
 * of reloading the page each time. A call made before the page has finished loading is held back
 * and run from onPageFinished. Only the latest such call is kept. Each result is parsed with a
 * Date-aware Gson and passed to the callback given at construction, or null is passed when the
 * result is null or malformed. clear blanks the page and switches JavaScript off, and nothing in
 * this class loads the opening-hours page again afterwards.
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

class OpeningHoursCalculatorV2(
    context: Context,
    private var onEvaluateFinished: ((OpenHours?) -> Unit)?
) {
    /**
     * Only onPageFinished changes this, and it only ever sets it to true.
     */
    private var pageLoaded = false

    // The last calculation asked for before the page had loaded; it runs once it has.
    private var pending: (() -> Unit)? = null

    private val webView = WebView(context.getLollipopFixWebView()).apply {
        settings.javaScriptEnabled = true
        // The client is installed before loadUrl starts the page load.
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                pageLoaded = true
                // The queued call now passes the pageLoaded check and runs for real; clearing it
                // afterwards keeps a later page load from running it again.
                pending?.invoke()
                pending = null
            }
        }
        loadUrl("file:///android_asset/openinghours.html")
    }

    fun calculate(
        openingHours: String,
        countryCode: String?,
        lat: Double,
        lon: Double
    ) {
        // getHours exists only once the page has loaded.
        if (!pageLoaded) {
            // Overwrites any earlier queued call, so only the most recent arguments are evaluated
            // once the page loads.
            pending = { calculate(openingHours, countryCode, lat, lon) }
            return
        }
        // A null country code falls back to "MD"; a given one is upper-cased, so "de" becomes
        // "DE".
        val cc = countryCode?.uppercase() ?: "MD"
        val data = mapOf("lat" to lat.toString(), "lon" to lon.toString(), "address" to mapOf("country_code" to cc))
        val json = Gson().toJson(data)

        // Gson quotes and escapes the hours as a JavaScript string literal, and the location map
        // is spliced in as an object literal.
        val js = "getHours(" + Gson().toJson(openingHours) + "," + json + ");"
        webView.evaluateJavascript(js, object : ValueCallback<String> {
            override fun onReceiveValue(jsonString: String?) {
                // Both a null result and malformed JSON (caught below) reach the callback as null.
                if (jsonString == null) {
                    onEvaluateFinished?.invoke(null)
                } else {
                    try {
                        val gson = GsonBuilder()
                            .registerTypeAdapter(Date::class.java, DateDeserializer())
                            .create()
                        val openHours = gson.fromJson(jsonString, OpenHours::class.java)

                        onEvaluateFinished?.invoke(openHours)
                    } catch (json: JsonSyntaxException) {
                        onEvaluateFinished?.invoke(null)
                    }
                }
            }
        })
    }

    /**
     * Replaces the page with a blank one and turns scripting off; the WebView itself is not
     * destroyed here.
     */
    fun clear() {
        webView.loadUrl("about:blank")
        webView.settings.javaScriptEnabled = false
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
