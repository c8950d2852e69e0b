/*
 * Hosts a checkout page in a WebView and returns the payment outcome to the caller as result
 * extras. Callers launch it with start, optionally passing a checkout URL. Without one, onCreate
 * asks ShoppingCartRepository to initiate checkout and loads the returned URL, or shows a dialog
 * that closes the screen. The page reports its outcome through window.sendToNativeResult, which
 * the WebView client injects and forwards as JSON to the "Android" bridge. The bridge parses the
 * JSON, sets the result and finishes; callers read the result with resultStatus and resultMessage.
 */
package shopping.cart.activity.payment

import activities.ActivityBase

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson

import io.reactivex.disposables.Disposable

import java.net.UnknownHostException

import net.talrolor.xmap.R

import retrofit2.HttpException

import shopping.cart.data.CartDataApiResponse
import shopping.cart.data.InitiateStripeCheckoutDataApi
import shopping.cart.repository.ShoppingCartRepository

import utils.RxHelper

class StripeActivity : ActivityBase() {

    private lateinit var webView: WebView
    /**
     * Holds the initiate-checkout subscription so onDestroy can cancel it; stays null when a URL
     * was passed in.
     */
    private var disposable: Disposable? = null
    private lateinit var progress: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stripe)

        webView = findViewById(R.id.webview)
        progress = findViewById(net.talrolor.calldoctors.R.id.progress)

        prepareWebView()

        // The WebView starts without focus; onPageFinished makes it focusable again once content
        // is shown.
        webView.isClickable = false
        webView.isFocusable = false

        val url = getUrl(this)
        // A missing or blank url extra falls back to requesting a checkout URL from the
        // repository.
        if (!url.isNullOrBlank()) {
            webView.loadUrl(url)
        } else {
            val obs = ShoppingCartRepository.initiateStripeCheckout()
            // If the repository returns null, no request is made and disposable stays null.
            disposable = obs?.compose(RxHelper().singleTransformer())?.subscribe(
                    { onInitiateSuccess(it) },
                    { onInitiateError(it) })
        }
    }

    override fun onDestroy() {
        // Disposing before teardown stops onInitiateSuccess or onInitiateError from running on a
        // destroyed activity.
        disposable?.dispose()
        super.onDestroy()
    }

    private fun onInitiateSuccess(response: CartDataApiResponse<InitiateStripeCheckoutDataApi>?) {
        val stripeCheckoutUrl = response?.data?.stripeCheckoutUrl
        // With no checkout URL, the server's errorMessage is wrapped in an Exception so the dialog
        // shows it; with no message either, null is passed and maps to the unknown-error text.
        if (stripeCheckoutUrl == null) onInitiateError(response?.errorMessage?.let { Exception(it) })
        else webView.loadUrl(stripeCheckoutUrl)
    }

    private fun onInitiateError(error: Throwable?) {
        // Order matters: UnknownHostException and HttpException are also Exceptions, so they must
        // come before the generic branch. For example, an HTTP 500 shows the processing-error text
        // rather than the exception's own message.
        val message = when (error) {
            is UnknownHostException -> getString(R.string.no_network_connection)
            is HttpException -> getString(R.string.an_error_occurred_while_processing_the_request)
            is Exception -> error.localizedMessage ?: getString(R.string.unknown_error)
            else -> getString(R.string.unknown_error)
        }
        // Close finishes without calling setResult, so the caller receives the default
        // RESULT_CANCELED.
        MaterialAlertDialogBuilder(this).setMessage(message)
                .setPositiveButton(R.string.close) { _, _ -> finish() }
                .create().show()
    }

    private fun prepareWebView() {
        val setting = webView.settings
        setting.javaScriptEnabled = true

        // Bridge called by the checkout page with the payment result as JSON
        webView.addJavascriptInterface(object {

            // The WebView invokes this on its own background thread, not the main thread.
            @JavascriptInterface
            fun paymentResult(json: String) {
                try {
                    val result = Gson().fromJson(json, PaymentResponse::class.java)
                    // Success and failure both report RESULT_OK, so callers must inspect the
                    // status extra to tell them apart.
                    setResult(Activity.RESULT_OK, resultIntent(result.status, result.message))
                    finish()
                } catch (e: Exception) {
                    // A JSON parse failure still finishes the screen, with status "#internal_fail"
                    // and the exception's message.
                    setResult(Activity.RESULT_OK, resultIntent("#internal_fail", e.localizedMessage
                            ?: getString(R.string.unknown_error)))
                    finish()
                }
            }

        }, "Android")

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progress.visibility = View.GONE
                view?.apply {
                    isFocusable = true
                    isFocusableInTouchMode = true
                    requestFocus(View.FOCUS_DOWN)
                    // Regain focus on touch so inputs in the page can receive the keyboard
                    setOnTouchListener { v, event ->
                        when (event.action) {
                            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> {
                                // Returning false lets the WebView still handle the touch
                                // normally, so taps reach the page.
                                if (!v.hasFocus()) v.requestFocus()
                            }
                        }
                        false
                    }

                    // Expose sendToNativeResult to the page, forwarding to the native bridge
                    loadUrl("javascript:(function() {   window.sendToNativeResult = function(result) {       Android.paymentResult(JSON.stringify(result));   };})()")
                }
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                // Re-injects the same hook on every resource load, so it also exists before
                // onPageFinished fires. The empty callback ignores the evaluation result.
                webView.evaluateJavascript("javascript:(function() {   window.sendToNativeResult = function(result) {       Android.paymentResult(JSON.stringify(result));   };})()") {}
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Load errors are only logged; the page stays open and no result is set.
                Log.d("Error from JS", error?.toString() ?: "")
            }
        }
    }

    /**
     * The fields match the JSON keys that Gson fills from the page's result object.
     */
    data class PaymentResponse(val status: String, val message: String) : Parcelable {

        /**
         * Reads the two strings in the same order that writeToParcel writes them; a null string
         * throws.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readString()!!) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(status)
            parcel.writeString(message)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PaymentResponse> {
            override fun createFromParcel(parcel: Parcel): PaymentResponse {
                return PaymentResponse(parcel)
            }

            override fun newArray(size: Int): Array<PaymentResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {

        /**
         * The requestCode comes back in the caller's onActivityResult alongside the status and
         * message extras.
         */
        fun start(context: Activity, requestCode: Int, url: String? = null) =
                context.startActivityForResult(startIntent(context, url), requestCode)

        /**
         * When url is null, no extra is added, so getUrl returns null and onCreate initiates
         * checkout itself.
         */
        private fun startIntent(context: Context, url: String?): Intent =
                if (url == null) Intent(context, StripeActivity::class.java)
                else Intent(context, StripeActivity::class.java)
                        .putExtra("url", url)

        private fun getUrl(activity: StripeActivity): String? =
                activity.intent.getStringExtra("url")

        private fun resultIntent(status: String?, message: String?): Intent =
                Intent().putExtra("status", status).putExtra("message", message)

        fun resultStatus(intent: Intent): String? = intent.getStringExtra("status")

        fun resultMessage(intent: Intent): String? = intent.getStringExtra("message")
    }
}
