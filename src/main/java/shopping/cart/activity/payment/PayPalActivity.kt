/*
 * Shows a PayPal checkout page in a WebView and returns the page's payment outcome to the caller
 * as an activity result. The caller starts it with start, giving a request code and an optional
 * URL. onCreate either loads that URL or asks ShoppingCartRepository to begin checkout, then loads
 * the returned checkout URL or shows an error dialog that closes the screen. The page reports back
 * by calling window.sendToNativeResult, which the WebViewClient injects. That function forwards
 * JSON to the "Android" bridge, which parses it into PaymentResponse and finishes with status and
 * message extras that the caller reads through resultStatus and resultMessage.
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
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.net.UnknownHostException
import net.talrolor.xmap.R
import retrofit2.HttpException
import shopping.cart.data.CartDataApiResponse
import shopping.cart.data.InitiatePaypalCheckoutDataApi
import shopping.cart.repository.ShoppingCartRepository
import utils.RxHelper

class PayPalActivity : ActivityBase() {
    companion object {
        /**
         * The result arrives in the caller's onActivityResult under requestCode, and its extras
         * should be read with resultStatus and resultMessage.
         */
        fun start(context: Activity, requestCode: Int, url: String? = null) {
            context.startActivityForResult(startIntent(context, url), requestCode)
        }


        private fun startIntent(context: Context, url: String? = null): Intent {
            val intent = Intent(context, PayPalActivity::class.java)
            // With a null url no extra is put, so getUrl returns null and onCreate starts checkout
            // through the repository instead.
            url?.let {
                intent.putExtra("url", url)
            }
            return intent
        }


        private fun getUrl(activity: PayPalActivity): String? {
            return activity.intent.getStringExtra("url")
        }


        /**
         * The status is either the one the page sent or "#internal_fail" when its JSON could not
         * be parsed.
         */
        fun resultStatus(intent: Intent): String? {
            return intent.getStringExtra("status")
        }


        fun resultMessage(intent: Intent): String? {
            return intent.getStringExtra("message")
        }


        private fun resultIntent(status: String?, message: String?): Intent {
            val intent = Intent()

            // Both extras are always written, even when null, so the readers return null rather
            // than a stale value.
            intent.putExtra("status", status)
            intent.putExtra("message", message)

            return intent
        }
    }


    /**
     * Gson fills these fields by name from the page's JSON, so the page's keys must be "status"
     * and "message".
     */
    data class PaymentResponse(
            val status: String,
            val message: String
    ) : Parcelable {
        override fun writeToParcel(parcel: Parcel, i: Int) {
            parcel.writeString(status)
            parcel.writeString(message)
        }


        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<PaymentResponse> {
                override fun createFromParcel(parcel: Parcel): PaymentResponse {
                    // The reads must stay in the same order as the writes in writeToParcel: status
                    // first, then message.
                    return PaymentResponse(parcel.readString()!!, parcel.readString()!!)
                }


                override fun newArray(size: Int): Array<PaymentResponse?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }


    private lateinit var webView: WebView
    private lateinit var progress: ProgressBar
    /**
     * Holds the checkout request so onDestroy can dispose it and the success or error callback is
     * not delivered after the activity is gone.
     */
    private var disposable: Disposable? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_pal)

        webView = findViewById(R.id.webview)
        progress = findViewById(net.talrolor.calldoctors.R.id.progress)
        prepareWebView()

        // Focus is turned back on in onPageFinished, so the view takes no focus before the first
        // page has loaded.
        webView.isClickable = false
        webView.isFocusable = false

        val url = getUrl(this)
        // A blank string counts as missing. If the repository returns null, the safe calls leave
        // disposable null and no page is loaded.
        if (url.isNullOrBlank()) {
            disposable = ShoppingCartRepository.initiatePaypalCheckout()
                    ?.compose(RxHelper<Single<CartDataApiResponse<InitiatePaypalCheckoutDataApi>>>().singleTransformer())
                    ?.subscribe(::onInitiateSuccess, ::onInitiateError)
        } else {
            webView.loadUrl(url)
        }
    }


    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }


    private fun onInitiateSuccess(response: CartDataApiResponse<InitiatePaypalCheckoutDataApi>?) {
        val url = response?.data?.paypalCheckoutUrl
        // A missing URL is treated as an error. A server errorMessage is wrapped in an Exception
        // so it is shown; if that is null too, the dialog shows unknown_error.
        if (url == null) {
            onInitiateError(response?.errorMessage?.let { Exception(it) })
        } else {
            webView.loadUrl(url)
        }
    }


    private fun onInitiateError(error: Throwable?) {
        // The order matters: UnknownHostException and HttpException are both Exceptions, so they
        // must come before the generic branch. For example, an HttpException shows the fixed
        // processing text, not its own message.
        val message =
                when (error) {
                    is UnknownHostException -> {
                        getString(R.string.no_network_connection)
                    }
                    is HttpException -> {
                        getString(R.string.an_error_occurred_while_processing_the_request)
                    }
                    is Exception -> {
                        error.localizedMessage ?: getString(R.string.unknown_error)
                    }
                    else -> {
                        getString(R.string.unknown_error)
                    }
                }

        // The only button finishes without setResult, so the caller receives RESULT_CANCELED and
        // no extras.
        MaterialAlertDialogBuilder(this)
                .setMessage(message)
                .setPositiveButton(R.string.close) { _, _ -> finish() }
                .create()
                .show()
    }


    private fun prepareWebView() {
        webView.settings.javaScriptEnabled = true
        // The name "Android" must match the Android.paymentResult call in the injected script.
        webView.addJavascriptInterface(object : Any() {
            @JavascriptInterface
            fun paymentResult(json: String) {
                try {
                    val response = Gson().fromJson(json, PaymentResponse::class.java)
                    setResult(Activity.RESULT_OK, resultIntent(response.status, response.message))
                    finish()
                } catch (e: Exception) {
                    val message = e.localizedMessage ?: getString(R.string.unknown_error)
                    setResult(Activity.RESULT_OK, resultIntent("#internal_fail", message))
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
                    // Tapping restores focus so inputs on the page can take keyboard input.
                    // Returning false lets the WebView still handle the touch.
                    setOnTouchListener { v, event ->
                        if ((event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP) &&
                                !v.hasFocus()) {
                            v.requestFocus()
                        }
                        false
                    }
                    // Expose window.sendToNativeResult so the page can hand the payment result to the native bridge
                    loadUrl(
                            "javascript:(function() { " +
                                    "  window.sendToNativeResult = function(result) { " +
                                    "      Android.paymentResult(JSON.stringify(result)); " +
                                    "  };" +
                                    "})()")
                }
            }


            // The same function is reassigned on each loaded resource, so it exists before page
            // scripts call it, even before onPageFinished or after a navigation. Reassigning it is
            // harmless, and the empty callback ignores the result.
            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                webView.evaluateJavascript("javascript:(function() { " +
                        "  window.sendToNativeResult = function(result) { " +
                        "      Android.paymentResult(JSON.stringify(result)); " +
                        "  };" +
                        "})()") { }
            }


            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Load errors are only logged. No result is set and no dialog is shown, so the
                // activity stays open on the failed page.
                val msg = error?.toString() ?: ""
                Log.d("Error from JS", msg)
            }
        }
    }
}
