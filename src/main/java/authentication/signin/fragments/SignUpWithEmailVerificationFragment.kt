/*
 * Collects a six-digit email verification code and submits it to the authentication service. The
 * user types into one field. Its watcher copies each digit into six display fields and calls
 * verifyCode once six digits are present. verifyCode builds a Retrofit client, posts the id, email
 * and code as JSON, and sends the result to codeVerifySuccess or onError. Both of those end the
 * loading state through updateState. The shared isLoading flag blocks repeat submissions and back
 * navigation while a request is pending, and arguments must be set through newInstance before the
 * view is created.
 */
package authentication.signin.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import authentication.signin.AuthenticationActivity
import authentication.signin.AuthenticationConfirmLoginPass
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import contracts.requests.Identity
import fragments.BaseFragment
import io.reactivex.disposables.Disposable
import java.io.File
import java.net.UnknownHostException
import net.talrolor.xmap.R
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import utils.ActivityFragmentContract
import utils.Repository
import utils.RxHelper

class SignUpWithEmailVerificationFragment : BaseFragment(),ActivityFragmentContract{

    /**
     * Subscription of the latest verification request; onDestroy disposes it so a result arriving
     * afterwards is not delivered.
     */
    private var disposable: Disposable?=null
    private lateinit var contract : AuthenticationActivity
    private lateinit var email : String
    private lateinit var userId : String
    /**
     * True while a request is pending; verifyCode, isBackAllowed and the layout click handler all
     * read it.
     */
    private var isLoading : Boolean = false
    private lateinit var progress : ProgressBar
    private lateinit var back : View
    private lateinit var input : TextInputEditText
    private lateinit var inputs : List<TextInputEditText>
    private lateinit var submit : View

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an AuthenticationActivity, because any other host fails this cast; the
        // reference is later used to hand over the token.
        contract=(context as AuthenticationActivity?)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.sign_up_with_email_confirmation_code, container, false)

        // Both values come from the arguments bundle written by newInstance, so the fragment must
        // be created through it.
        userId = getUserId(this)
        email = getEmail(this)
        // The six fields only display digits; typing happens in this single field, and its watcher
        // fills them.
        input = prepareInput(v.findViewById(R.id.input))
        inputs = arrayListOf(
            prepareCodeInput(v.findViewById(R.id.input1)),
            prepareCodeInput(v.findViewById(R.id.input2)),
            prepareCodeInput(v.findViewById(R.id.input3)),
            prepareCodeInput(v.findViewById(R.id.input4)),
            prepareCodeInput(v.findViewById(R.id.input5)),
            prepareCodeInput(v.findViewById(R.id.input6))
        )
        submit = v.findViewById(net.talrolor.calldoctors.R.id.submit)
        // The submit button only hides the keyboard; submission starts by itself when the sixth
        // digit is entered.
        submit.setOnClickListener { hideKeyboard() }

        back = v.findViewById(R.id.login_back_button)
        back.setOnClickListener {
            val imm = v.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
            requireActivity().onBackPressed()
        }

        progress = v.findViewById(net.talrolor.calldoctors.R.id.progress)
        // Tapping the code area refocuses the typing field, except while a request is pending and
        // that field is disabled.
        v.findViewById<View>(R.id.codeLayout).setOnClickListener { if (!isLoading) focusInput(input) }
        // Returning true consumes each touch that reaches the layout; calling performClick on
        // ACTION_UP keeps the click listener above firing.
        v.findViewById<View>(R.id.codeLayout).setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                v.performClick()
            }
            return@setOnTouchListener true
        }
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Focus and keyboard are requested once the view exists, since focusInput returns early
        // while view is null.
        focusInput(input)
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    override fun isBackAllowed(): Boolean {
        return !isLoading
    }

    private fun focusInput(input: TextInputEditText) {
        val v = view ?: return
        input.requestFocus()
        val imm = v.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun hideKeyboard() {
        val v = view ?: return
        val imm = v.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }

    private fun prepareCodeInput(input: TextInputEditText): TextInputEditText {
        input.setOnClickListener { focusInput(input) }
        return input
    }

    private fun prepareInput(input: TextInputEditText): TextInputEditText {
        input.filters = arrayOf<InputFilter>(CodeFilter(), InputFilter.LengthFilter(6))
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Spreads the trimmed text across the display fields. With "123", minIndex is 3, so
            // fields 0 to 2 show 1, 2 and 3, fields 3 to 5 are cleared, and nothing is sent. At
            // six digits minIndex equals 6 and verifyCode runs.
            override fun afterTextChanged(s: Editable?) {
                val string = input.text.toString().trim()
                val inputSize = inputs.size
                val edittableSize = string.length
                val minIndex = Math.min(edittableSize, inputSize)
                for (i in 0 until inputSize) {
                    val value = if (i < minIndex) string[i].toString() else ""
                    inputs[i].setText(value)
                }
                if (minIndex == inputSize)
                    verifyCode(string)
            }
        })
        return input
    }

    private fun verifyCode(code : String){
        // Prevents a second request if the text changes again while one is pending.
        if(isLoading) return
        updateState(true)
        val createAccountAttemp = LinkedHashMap<String, String>()
        createAccountAttemp["id"] = userId
        createAccountAttemp["Email"] = email
        // The code is sent under the Pass key, alongside the id and email taken from the
        // arguments.
        createAccountAttemp["Pass"] = code
        val createAccountJson = Gson().toJson(createAccountAttemp)
        val body: RequestBody = RequestBody.create(MediaType.parse("application/json"), createAccountJson)
        var apiDomain = "https://auth.service.example"
        // Retrofit requires a base URL ending in a slash; on Android File.separator is "/", so one
        // is appended when absent.
        if (!"https://auth.service.example".endsWith(File.separator))
            apiDomain = StringBuffer("https://auth.service.example").append(File.separator).toString()

        val adapterFactory = RxJava2CallAdapterFactory.create()
        val gsonConverterFactory = GsonConverterFactory.create()

        // Repository.setupOkHttp configures the builder before build, and a new client and
        // Retrofit instance are made for each verification attempt.
        val httpClient = Repository.setupOkHttp(OkHttpClient.Builder()).build()

        val retrofitBuilder: Retrofit.Builder = Retrofit.Builder().baseUrl(apiDomain).addConverterFactory(gsonConverterFactory).addCallAdapterFactory(adapterFactory)
        retrofitBuilder.client(httpClient)
        val retrofit: Retrofit = retrofitBuilder.build()
        val requestApi = retrofit.create(Identity::class.java)

        // RxHelper's transformer is applied before subscribing; results go to codeVerifySuccess
        // and failures to onError.
        disposable = requestApi.confirmLoginVerificationCode(body)
            .compose(RxHelper().singleTransformer())
            .subscribe({ res -> codeVerifySuccess(res) },{ error -> onError(error)})
    }

    private fun codeVerifySuccess(res: AuthenticationConfirmLoginPass) {
        // A success flag without a token counts as a failure and shows the server message or a
        // fallback text.
        if (res.isSuccess && res.token != null) {
            // Loading ends before the token is passed to the activity, which may then navigate
            // away.
            updateState(false)
            contract.onSignUpWithEmailVerification(res.token)
        } else {
            showMessage(res.errorMessage ?: "Unknown error")
            updateState(false)
        }
    }

    private fun onError(error : Throwable) {
        // A DNS lookup failure is reported as no network; every other error shows the generic
        // authentication failure.
        if(error is UnknownHostException){
            showMessage(R.string.no_network_connection)
        } else {
            error.printStackTrace()
            showMessage(R.string.authentication_failed)
        }
        updateState(false)
    }

    /**
     * Switches all controls together. While loading, back, input and submit are disabled and the
     * progress bar replaces the submit button; otherwise they are restored.
     */
    private fun updateState(isLoading : Boolean) {
        this.isLoading = isLoading
        if(isLoading){
            back.isEnabled = false
            input.isEnabled = false
            submit.isEnabled = false
            submit.visibility = View.GONE
            progress.visibility = View.VISIBLE
        } else {
            back.isEnabled = true
            input.isEnabled = true
            submit.isEnabled = true
            submit.visibility = View.VISIBLE
            progress.visibility = View.GONE
        }
    }

    private class CodeFilter : InputFilter {
        /**
         * Returning null accepts the change, and returning "" replaces it with nothing. An insert
         * is kept only if every character is a digit from 0 to 9. Pasting "12a" is dropped
         * entirely, because the letter fails toInt and the exception falls through to the empty
         * result. Deletions pass an empty source and so also return "", which still removes the
         * text.
         */
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            try {
                // Check if it is a number
                val text = source?.subSequence(start, end)?.toString() ?: return ""
                if (text.isNotEmpty() && text.all { isInRange(0, 9, it.toString().toInt()) }) {
                    return null
                }
            } catch (ignored: NumberFormatException) {
            }

            return ""
        }

        private fun isInRange(a: Int, b: Int, c: Int): Boolean {
            // Accepts bounds in either order, so isInRange(9, 0, c) gives the same result as
            // isInRange(0, 9, c).
            return if (b > a) c in a..b else c in b..a
        }
    }

    companion object {
        /**
         * Stores email and userId under the keys that getEmail and getUserId read back.
         */
        fun newInstance(email : String, userId : String): Fragment {
            val bundle = Bundle()
            bundle.putString("email", email)
            bundle.putString("userId", userId)
            val f = SignUpWithEmailVerificationFragment()
            f.arguments = bundle
            return f
        }

        private fun getEmail(fragment: SignUpWithEmailVerificationFragment): String {
            return fragment.requireArguments().getString("email", null)
        }

        private fun getUserId(fragment: SignUpWithEmailVerificationFragment): String {
            return fragment.requireArguments().getString("userId", null)
        }
    }
}
