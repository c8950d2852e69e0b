/*
 * Runs the second step of email sign-up. It reads a token passed in through newInstance and joins
 * it with the username the user types. Both are posted as JSON to the Identity service's
 * completeSignUpWithEmail call. A non-cancelable progress dialog is shown on submit and dismissed
 * by stopProgress on each response path and in onDestroy. A response is accepted only when it
 * reports a complete login with auth data, which then goes to the host activity. Otherwise the
 * server's reason or a generic failure message is shown.
 */
package authentication.signin.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import authentication.signin.AuthenticationActivity
import authentication.signin.AuthenticationWithEmail

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson

import contracts.requests.Identity

import fragments.BaseFragment

import io.reactivex.disposables.Disposable

import java.io.File
import java.net.UnknownHostException

import net.talrolor.xmap.R
import net.talrolor.calldoctors.R as CallDoctorsR

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import utils.Repository
import utils.RxHelper

class SignUpWithEmailStep2Fragment : BaseFragment() {

    private lateinit var contract: AuthenticationActivity

    private lateinit var username: TextInputEditText

    private var disposable: Disposable? = null
    /**
     * Dialog shown while the sign-up request runs; it is null only before the first submit, and
     * stopProgress dismisses it.
     */
    private var progress: AlertDialog? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        contract = context as AuthenticationActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.sign_up_with_email_step_2, container, false)
        username = view.findViewById(CallDoctorsR.id.username)

        // The keyboard is hidden and the dialog shown before the request starts, so the dialog
        // covers the whole wait.
        view.findViewById<View>(CallDoctorsR.id.submit).setOnClickListener {
            hideKeyboard()
            startProgress()
            signUp()
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        username.requestFocus()

        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(username, 1)
    }

    private fun hideKeyboard() {
        val context = view?.context ?: return
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    private fun startProgress() {
        // The view is inflated without a parent because the dialog supplies its own window; its
        // title is set before the view is attached.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.layout_progress, null)
        view.findViewById<MaterialTextView>(R.id.progress_title).setText(R.string.authentication)

        progress = MaterialAlertDialogBuilder(requireContext())
                .setView(view)
                .setCancelable(false)
                .create()
                .apply {
                    show()
                }
    }

    private fun stopProgress() {
        progress?.dismiss()
    }

    private fun signUp() {
        // Reads the token that newInstance stored in the arguments bundle; without it no request
        // is sent.
        val token = arguments?.getString(ARG_TOKEN) ?: return

        // Gives a body such as {"token":"t1","username":"bob"} when the token is t1 and bob is
        // typed.
        val entity = mutableMapOf("token" to token)
        entity["username"] = "${username.text}"
        val json = Gson().toJson(entity)
        val body = RequestBody.create(MediaType.parse("application/json"), json)

        // Retrofit needs the base URL to end with a separator
        val baseUrl = "https://auth.example".let {
            // Appends File.separator ("/" on Android) when the base URL lacks it, as Retrofit
            // requires.
            if (it.endsWith(File.separator)) it else StringBuffer(it).append(File.separator).toString()
        }

        val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .apply {
                    val client = Repository.setupOkHttp(OkHttpClient.Builder()).build()
                    client(client)
                }.build()

        val service = retrofit.create(Identity::class.java)

        // The subscription is kept in disposable so onDestroy can stop its callbacks.
        disposable = service.completeSignUpWithEmail(body)
                .compose(RxHelper().singleTransformer())
                .subscribe({
                    onSuccess(it)
                }, {
                    onError(it)
                })
    }

    private fun onSuccess(registration: AuthenticationWithEmail) {
        // Dismisses the dialog first, so every branch below, including those that fall back to
        // onError, runs with the dialog gone.
        stopProgress()
        if (registration.success) {
            // Success needs partialLogin to be present and false and auth to be present. For
            // example, success=true with partialLogin=true goes to onError and shows the generic
            // failure message.
            val partialLogin = registration.partialLogin ?: return onError(Throwable())
            if (partialLogin) return onError(Throwable())
            val authentication = registration.auth ?: return onError(Throwable())
            contract.signInWithEmailComplete(authentication)

            return
        }

        // On failure, the server's reason is shown when both error and reason exist. If either is
        // missing, the generic failure message is shown.
        val error = registration.error ?: return onError(Throwable())
        showMessage(error.reason ?: return onError(Throwable()))
    }

    private fun onError(error: Throwable) {
        // Also dismisses the dialog here, because a request error reaches this method without
        // passing through onSuccess.
        stopProgress()
        when (error) {
            is UnknownHostException -> {
                showMessage(R.string.no_network_connection)
            }
            else -> {
                error.printStackTrace()
                showMessage(R.string.authentication_failed)
            }
        }
    }

    override fun onDestroy() {
        // Disposing first means no response callback runs after destruction. Dismissing the dialog
        // keeps it from staying on screen once the fragment is gone.
        disposable?.dispose()
        stopProgress()
        super.onDestroy()
    }

    companion object {
        private const val ARG_TOKEN = "token"

        /**
         * Stores the token in the fragment's arguments, which the fragment manager restores when
         * it recreates the fragment. signUp can then still read the token under ARG_TOKEN.
         */
        fun newInstance(token: String): Fragment {
            val fragment = SignUpWithEmailStep2Fragment()
            val args = Bundle()
            args.putString(ARG_TOKEN, token)
            fragment.arguments = args

            return fragment
        }
    }

}
