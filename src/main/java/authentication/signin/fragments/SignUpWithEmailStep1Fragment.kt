/*
 * Runs the first step of email sign-up. The user types an email address, and submitting it posts a
 * JSON body to the Identity service's sendEmail call. The body holds that address, a fixed title
 * and the platform. The resulting subscription is kept in disposable so onDestroy can cancel it. A
 * successful response that carries a user id pops this fragment and hands the email text and id to
 * the host activity; every other outcome shows a message.
 */
package authentication.signin.fragments

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import authentication.signin.AuthenticationActivity
import authentication.signin.AuthenticationWithEmail

import com.google.android.material.textfield.TextInputEditText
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

class SignUpWithEmailStep1Fragment : BaseFragment(), DialogInterface.OnClickListener {

    /**
     * Host activity, set in onAttach. The cast throws if the fragment is attached to any other
     * kind of activity, and all navigation goes through it.
     */
    private lateinit var contract: AuthenticationActivity

    private lateinit var email: TextInputEditText

    /**
     * Subscription of the pending sendEmail request, disposed in onDestroy so its callbacks stop
     * once the fragment is destroyed.
     */
    private var disposable: Disposable? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        contract = context as AuthenticationActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.sign_up_with_email_step_1, container, false)
        email = view.findViewById(R.id.email)

        // Hides the keyboard using the root view's window token before handing the back press to
        // the activity.
        view.findViewById<View>(R.id.login_back_button).setOnClickListener {
            val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
            requireActivity().onBackPressed()
        }

        view.findViewById<View>(CallDoctorsR.id.submit).setOnClickListener {
            hideKeyboard()
            sendEmail()
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        email.requestFocus()

        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(email, 1)
    }

    /**
     * Any button of a dialog that uses this fragment as its listener leaves this step by popping
     * the back stack.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        contract.popBackStack()
    }

    private fun hideKeyboard() {
        // Returns quietly when there is no view, since there is then no window to hide the
        // keyboard from.
        val context = view?.context ?: return
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    private fun sendEmail() {
        val entity = mutableMapOf("title" to "myarea")
        entity["platform"] = "android"
        entity["email"] = "${email.text}"
        val json = Gson().toJson(entity)
        val body = RequestBody.create(MediaType.parse("application/json"), json)

        // Retrofit needs the base URL to end with a separator
        val baseUrl = "https://auth.example".let {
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

        disposable = service.sendEmail(body)
                .compose(RxHelper().singleTransformer())
                .subscribe({
                    onSuccess(it)
                }, {
                    onError(it)
                })
    }

    private fun onSuccess(registration: AuthenticationWithEmail) {
        // Only success with a non-null userId navigates; a missing userId shows the authentication
        // failure message instead.
        if (registration.success) {
            val userId = registration.userId ?: return showMessage(R.string.authentication_failed)
            val username = "${email.text}"
            // If the fragment no longer has a context, the response is dropped without navigating.
            context ?: return
            contract.popBackStack()
            contract.onSignUpWithEmailVerification(username, userId)

            return
        }

        // A false success flag takes the generic branch of onError, so a stack trace is printed
        // and the authentication failure message is shown.
        onError(Throwable())
    }

    private fun onError(error: Throwable) {
        // An unknown host is reported as no network connection. Every other error is printed and
        // reported as an authentication failure.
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
        disposable?.dispose()
        super.onDestroy()
    }

}
