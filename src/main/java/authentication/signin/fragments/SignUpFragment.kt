/*
 * Runs the first step of sign-up: it checks the username and, when shown, the password fields on
 * the device, then asks the identity service whether the username is taken. If the name is free,
 * it pushes SignUpNextFragment onto the back stack. onCreateView binds the layout and wires the
 * buttons. didBtnNext validates the fields and sends the request, and its result goes to
 * checkIfUserExistSuccess2 or onError. Losing focus on the username starts a separate check that
 * only sets the field error. All requests share the disposables container, which onDestroy
 * disposes.
 */
package authentication.signin.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders

import authentication.signin.Authentication
import authentication.signin.AuthenticationWithEmail
import authentication.signin.viewmodel.SignInViewModel

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import contracts.requests.Identity

import entities.data.auth.CheckUserName

import fragments.BaseFragment

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

import java.io.File
import java.net.UnknownHostException
import java.util.regex.Pattern

import net.talrolor.xmap.R
import net.talrolor.xmap.databinding.FragmentSignUpBinding

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import utils.Repository
import utils.RxHelper
import utils.Utils

/**
 * Implements View.OnFocusChangeListener so the fragment itself can be the username field's focus
 * listener.
 */
class SignUpFragment : BaseFragment(), View.OnFocusChangeListener {

    private var signInViewModel: SignInViewModel? = null
    /**
     * Set only when the host activity implements Authentication; otherwise it stays null and the
     * back button only hides the keyboard.
     */
    private var authListener: Authentication? = null
    lateinit var binding: FragmentSignUpBinding
    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment.
     */
    private val handler = Handler()
    private val runnableShowKeyBoard = Runnable {showKeyBoardDelayed()}
    /**
     * Delay in milliseconds before the keyboard opens on the username field.
     */
    private val showingKeyBoardDelay: Long = 300
    /**
     * Holds the subscriptions from both the Next-button request and the focus-loss request; it is
     * disposed in onDestroy, not onDestroyView.
     */
    private var disposables = CompositeDisposable()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        authListener = if (context is Authentication) context else null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_sign_up, container, false)
        activity?.apply {
            // The ViewModel comes from the activity's provider, so other fragments of the same
            // activity asking for SignInViewModel get the same instance.
            signInViewModel = ViewModelProviders.of(this).get(SignInViewModel::class.java)
        }

        binding.viewModel = signInViewModel

        binding.username.onFocusChangeListener = this

        binding.btnNext.setOnClickListener {
            didBtnNext()
        }

        binding.registerBackButton.setOnClickListener {
            didRegisterBackButton()
        }

        // Needed so that LiveData used in the layout's binding expressions updates the views.
        binding.lifecycleOwner = this
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears any errors left on the input layouts before the user starts typing.
        requireView().findViewById<TextInputLayout>(R.id.usernameLayout).error = null
        requireView().findViewById<TextInputLayout>(R.id.passwordLayout).error = null

        // After 5000 ms, an "auth" argument hides the password layout; from then on checkIfValid
        // skips the password checks, but before that they still apply.
        view.postDelayed({
            arguments?.getParcelable<AuthenticationWithEmail>("auth")?.let {
                binding.passwordLayout.visibility = View.GONE
            }
        }, 5000)

        // Opens the keyboard after 300 ms through runnableShowKeyBoard, which onDestroyView
        // cancels.
        handler.postDelayed(runnableShowKeyBoard, showingKeyBoardDelay)
    }

    override fun onDestroyView() {
        // Removing the pending runnable keeps it from reaching binding after the view is gone.
        handler.removeCallbacks(runnableShowKeyBoard)
        super.onDestroyView()
    }

    private fun closeFocus(view: View?) {
        view?.apply {
            // Hides the soft keyboard for the view's window, then drops its focus.
            ContextCompat.getSystemService(this@SignUpFragment.context as Context, InputMethodManager::class.java)
                ?.hideSoftInputFromWindow(
                    windowToken,
                    0
                )
            view?.clearFocus()
        }
    }

    private fun showKeyBoardDelayed() {
        Utils.showKeyBoardWithFocus(binding.username)
    }

    private fun didRegisterBackButton() {
        closeFocus(requireView().findViewById<TextInputEditText>(R.id.username))
        closeFocus(requireView().findViewById<TextInputEditText>(R.id.password))
        authListener?.onBackClicked()
    }

    private fun didBtnNext() {
        if (checkIfValid()) {

            // Stops repeated taps from starting more requests; checkIfUserExistSuccess2 or onError
            // turns the button back on.
            binding.btnNext.isEnabled = false

            requireView().findViewById<ContentLoadingProgressBar>(R.id.authentication).visibility = View.VISIBLE

            val baseUrl: String
            // Retrofit needs a base URL that ends in a slash; this literal has none, so the else
            // branch appends File.separator, which is "/" on Android.
            baseUrl = if ("https://id.service.example".endsWith(File.separator)) {
                "https://id.service.example"
            } else {
                StringBuffer("https://id.service.example").append(File.separator).toString()
            }


            val gsonConverterFactory = GsonConverterFactory.create()
            val builder: Retrofit.Builder = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(gsonConverterFactory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())


            // The OkHttp builder goes through Repository.setupOkHttp before it is built; a new
            // client and Retrofit instance are made on every tap.
            builder.client(
                Repository.setupOkHttp(OkHttpClient.Builder()).build()
            )


            val service: Identity = builder.build().create(Identity::class.java)

            val single: Single<CheckUserName> = service.checkIfUserExistPost(
                requireView().findViewById<TextInputEditText>(R.id.username)?.text.toString()
            ).compose(RxHelper().singleTransformer())

            // Adding the subscription to disposables lets onDestroy cancel a request that is still
            // running.
            disposables.add(single.subscribe(this::checkIfUserExistSuccess2, this::onError))

        }

    }


    /**
     * Handles the answer to the Next-button request; the button is turned back on in both
     * branches.
     */
    private fun checkIfUserExistSuccess2(checkUserName: CheckUserName) {

        binding.btnNext.isEnabled = true

        // When the name is taken, the server's message is shown as the field error and the screen
        // stays put.
        if (checkUserName.isUsernameInUse) {
            requireView().findViewById<TextInputLayout>(R.id.usernameLayout).error =
                checkUserName.message
            requireView().findViewById<ContentLoadingProgressBar>(R.id.authentication).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<ContentLoadingProgressBar>(R.id.authentication).visibility = View.INVISIBLE
            requireView().findViewById<TextInputLayout>(R.id.usernameLayout).error = null
            // add rather than replace keeps this fragment under SignUpNextFragment, and
            // addToBackStack lets Back return to it with the custom exit animations.
            activity?.supportFragmentManager?.beginTransaction()?.apply {
                setCustomAnimations(
                    R.anim.enter_from_right,
                    R.anim.exit_to_left,
                    R.anim.enter_from_left,
                    R.anim.exit_to_right
                )
                add(R.id.container, SignUpNextFragment())
                addToBackStack(null)
                commit()
            }
        }

    }


    /**
     * Restores the button and hides the progress bar whatever the error. An UnknownHostException
     * shows the no-network text, and only while the view exists; any other Throwable goes to
     * BaseFragment's showMessage.
     */
    private fun onError(error: Throwable) {
        binding.btnNext.isEnabled = true
        requireView().findViewById<ContentLoadingProgressBar>(R.id.authentication).visibility = View.INVISIBLE
        when (error) {
            is UnknownHostException -> {
                view?.apply {
                    showMessage(getString(R.string.no_network_connection))
                }
            }
            else -> showMessage(error)
        }
    }


    override fun onDestroy() {
        // Cancels any requests still pending when the fragment itself is destroyed.
        disposables.dispose()
        super.onDestroy()
    }


    /**
     * Checks run in order and stop at the first failure: empty, then the pattern of 1 to 35 ASCII
     * letters, digits or underscores, then the minimum length. For example, "ab" passes the
     * pattern but fails the length check with the at-least message, while "user-1" fails the
     * pattern.
     */
    private fun checkIfValidUserName(): Boolean {
        requireView().findViewById<TextInputLayout>(R.id.usernameLayout).error = null
        val username = requireView().findViewById<TextInputEditText>(R.id.username)?.text.toString()
        if (username.isEmpty()) {
            requireView().findViewById<TextInputLayout>(R.id.usernameLayout).error =
                getString(R.string.required_field)
            return false
        }
        if (!Pattern.compile("^[a-zA-Z0-9_]{1,35}+\$").matcher(username).matches()) {
            requireView().findViewById<TextInputLayout>(R.id.usernameLayout).error =
                getString(R.string.required_field_username)
            return false
        }

        if (username.length < 3) {
            requireView().findViewById<TextInputLayout>(R.id.usernameLayout).error =
                getString(R.string.the_username_must_be_at_least)
            return false
        }
        if (username.length > 35) {
            requireView().findViewById<TextInputLayout>(R.id.usernameLayout).error =
                getString(R.string.the_username_must_be_no_more_than)
            return false
        }

        return true
    }

    /**
     * Rejects an empty password or one with any whitespace, then one outside 6 to 35 characters.
     * For example, "abc 12345" fails on the space, and "abc12" fails the six-character minimum.
     */
    private fun checkIfValidPassword(): Boolean {
        val password = requireView().findViewById<TextInputEditText>(R.id.password)?.text.toString()
        requireView().findViewById<TextInputLayout>(R.id.passwordLayout).error = null
        if (password.isEmpty() || password.contains(Regex("\\s"))) {
            requireView().findViewById<TextInputLayout>(R.id.passwordLayout).error =
                getString(R.string.required_field_password)
            return false
        }

        if (password.length < 6) {
            requireView().findViewById<TextInputLayout>(R.id.passwordLayout).error =
                getString(R.string.the_password_must_be_at_least)
            return false
        }

        if (password.length > 35) {
            requireView().findViewById<TextInputLayout>(R.id.passwordLayout).error =
                getString(R.string.the_password_must_be_no_longer_than)
            return false
        }

        return true
    }


    /**
     * Reads the same password field and passes when it holds at least one non-whitespace
     * character; otherwise it sets the required-password error on passwordLayout.
     */
    private fun checkIfValidConfirmString(): Boolean {
        val confirmString =
            requireView().findViewById<TextInputEditText>(R.id.password)?.text.toString()
        requireView().findViewById<TextInputLayout>(R.id.passwordLayout).error = null
        if (confirmString.isNotEmpty() && confirmString.replace(Regex("\\s"), "").isNotEmpty()) {
            return true
        }
        requireView().findViewById<TextInputLayout>(R.id.passwordLayout).error =
            getString(R.string.required_field_password)
        return false
    }


    /**
     * Short-circuit order matters: the password checks run only if the username is valid, and they
     * are skipped entirely once the password layout is GONE.
     */
    private fun checkIfValid(): Boolean {
        return checkIfValidUserName() && (binding.passwordLayout.visibility == View.GONE ||
            (checkIfValidPassword() && checkIfValidConfirmString()))
    }

    /**
     * Called when the focus state of a view has changed.
     *
     * @param v        The view whose state has changed.
     * @param hasFocus The new focus state of v.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Gaining focus clears the username error. Losing focus with fewer than three characters
        // shows the length error directly; otherwise the full local check runs and, if it passes,
        // the server is asked.
        v?.apply {
            if (hasFocus) {
                requireView().findViewById<TextInputLayout>(R.id.usernameLayout).error = null
            } else {
                val username =
                    requireView().findViewById<TextInputEditText>(R.id.username).text.toString()
                if (username.length >= 3) {
                    if (checkIfValidUserName()) {
                        checkUserNameRealtime(username)
                    }
                } else {
                    requireView().findViewById<TextInputLayout>(R.id.usernameLayout).error =
                        getString(R.string.the_username_must_be_at_least)
                }
            }
        }
    }

    /**
     * Builds the same Retrofit setup as didBtnNext, but its results go to handlers that leave the
     * button and progress bar alone.
     */
    private fun checkUserNameRealtime(username: String) {
        val baseUrl: String
        baseUrl = if ("https://id.service.example".endsWith(File.separator)) {
            "https://id.service.example"
        } else {
            StringBuffer("https://id.service.example").append(File.separator).toString()
        }

        val gsonConverterFactory = GsonConverterFactory.create()
        val builder: Retrofit.Builder = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(gsonConverterFactory)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())


        builder.client(
            Repository.setupOkHttp(OkHttpClient.Builder()).build()
        )


        val service: Identity = builder.build().create(Identity::class.java)

        val single: Single<CheckUserName> = service.checkIfUserExistPost(
            username
        ).compose(RxHelper().singleTransformer())

        disposables.add(single.subscribe(this::checkIfUserExistSuccess, this::checkIfUserExistError))

    }

    /**
     * Sets or clears only the username field error, so a free name clears an earlier server
     * message.
     */
    private fun checkIfUserExistSuccess(checkUserName: CheckUserName) {
        if (checkUserName.isUsernameInUse) {
            requireView().findViewById<TextInputLayout>(R.id.usernameLayout).error =
                checkUserName.message
        } else {
            requireView().findViewById<TextInputLayout>(R.id.usernameLayout).error = null
        }
    }

    private fun checkIfUserExistError(error: Throwable) {
        // A failed focus-loss check is only printed; the field error keeps whatever value it had.
        error.printStackTrace()
    }

}
