/*
 * Runs the second sign-up screen. It collects first name, last name and email, checks them, and
 * sends a JSON registration request that also carries the username and password held in the shared
 * SignInViewModel. While the user types, the view model's observable re-checks whichever field has
 * focus. Tapping register checks all three fields again, disables the button, shows the progress
 * bar and subscribes to the account call. A successful call leads to signIn, a failed one to
 * onError. Both onError and an unsuccessful registration hide the progress bar and re-enable the
 * button.
 */
package authentication.signin.fragments

import android.content.Intent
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

import authentication.signin.viewmodel.SignInViewModel

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject

import entities.data.auth.Registration
import entities.data.common.User

import io.reactivex.Single

import net.talrolor.xmap.R
import net.talrolor.xmap.databinding.FragmentSignUpNextBinding

import okhttp3.MediaType
import okhttp3.RequestBody

import services.MessageService

import utils.Repository
import utils.RxHelper
import utils.Utils

class SignUpNextFragment : AuthenticationFragment() {
    private lateinit var binding: FragmentSignUpNextBinding
    private var signInViewModel: SignInViewModel? = null
    /**
     * Handler() with no arguments binds to the looper of the thread that creates the fragment, so
     * the delayed keyboard runnable runs on that thread.
     */
    private val handler = Handler()
    /**
     * The runnable is kept as a field so that onDestroyView can cancel this exact instance with
     * removeCallbacks.
     */
    private val runnableShowKeyBoard = Runnable { showKeyBoardDelayed() }
    /**
     * The delay is in milliseconds.
     */
    private val showingKeyBoardDelay: Long = 300
    /**
     * It is set once per fragment instance, so only the first observer emission in the fragment's
     * lifetime is ignored, even if the view is recreated.
     */
    private var firstTime = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_sign_up_next,
            container,
            false
        )
        // The view model is scoped to the activity, so other fragments of that activity share its
        // state. If the activity is null, it stays null, every ?. call becomes a no-op and the
        // validators get null, which they report as a required field.
        activity?.let {
            signInViewModel = ViewModelProviders.of(it).get(SignInViewModel::class.java)
        }
        binding.viewModel = signInViewModel

        binding.btnRegister.setOnClickListener { didClickRegister() }
        binding.registerBackButton.setOnClickListener { activity?.supportFragmentManager?.popBackStack() }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed. The
        // first emission, which can be the current value delivered on subscribe, is skipped by
        // didSomethingChange.
        signInViewModel?.observable?.observe(viewLifecycleOwner, {
            didSomethingChange()
        })


        // Clears any error messages left from an earlier showing of the view, before the user has
        // typed anything.
        requireView().findViewById<TextInputLayout>(R.id.first_name_layout).error = null
        requireView().findViewById<TextInputLayout>(R.id.last_name_layout).error = null
        requireView().findViewById<TextInputLayout>(R.id.email_layout).error = null
        handler.postDelayed(runnableShowKeyBoard, showingKeyBoardDelay)
    }

    override fun onDestroyView() {
        // Cancels the pending keyboard runnable before the view goes away, so it cannot reach
        // binding.firstName on a destroyed view.
        handler.removeCallbacks(runnableShowKeyBoard)
        super.onDestroyView()
    }

    /**
     * Only the focused field is checked, so typing in one field never flags fields the user has
     * not reached yet. The values here are not trimmed, unlike in checkIfValid.
     */
    private fun didSomethingChange() {
        if (firstTime) {
            firstTime = false
            return
        }
        when {
            requireView().findViewById<TextInputEditText>(R.id.first_name).isFocused -> {
                checkIfValidFirstName(signInViewModel?.firstName)
            }
            requireView().findViewById<TextInputEditText>(R.id.last_name).isFocused -> {
                checkIfValidLastName(signInViewModel?.lastName)
            }
            requireView().findViewById<TextInputEditText>(R.id.email_register).isFocused -> {
                checkIfValidEmail(signInViewModel?.email)
            }
        }
    }

    private fun showKeyBoardDelayed() {
        Utils.showKeyBoardWithFocus(binding.firstName)
    }

    private fun closeFocus(view: View?) {
        // Hides the soft keyboard using the view's window token, then drops focus. context!!
        // throws if the fragment is not attached.
        view?.let {
            ContextCompat.getSystemService(
                context!!,
                InputMethodManager::class.java
            )?.hideSoftInputFromWindow(it.windowToken, 0)
            view.clearFocus()
        }
    }

    /**
     * The JSON body uses the trimmed text read straight from the views, while validation uses the
     * view model values. All three fields lose focus first, so no focused field triggers live
     * validation during the submit.
     */
    private fun didClickRegister() {
        val firstName: String =
            requireView().findViewById<TextInputEditText>(R.id.first_name).text.toString().trim()
        val lastName: String =
            requireView().findViewById<TextInputEditText>(R.id.last_name).text.toString().trim()
        val email = requireView().findViewById<TextInputEditText>(R.id.email_register).text.toString().trim()

        closeFocus(requireView().findViewById<TextInputEditText>(R.id.first_name))
        closeFocus(requireView().findViewById<TextInputEditText>(R.id.last_name))
        closeFocus(requireView().findViewById<TextInputEditText>(R.id.email_register))

        // Validation reads the trimmed view model values. It stops at the first invalid field.
        if (!checkIfValid()) return

        // Disabling the button blocks duplicate submissions. It is re-enabled in
        // createAccountSuccess or onError.
        binding.btnRegister.isEnabled = false
        requireView().findViewById<ContentLoadingProgressBar>(R.id.authentication).visibility = View.VISIBLE
        usernameValue = signInViewModel?.usernameUp
        passwordValue = signInViewModel?.passwordUp

        // A missing username or password ends the flow through onError, which restores the button
        // and progress bar, without calling the server.
        if (usernameValue.isNullOrEmpty()) {
            onError(Throwable())
            return
        }
        if (passwordValue.isNullOrEmpty()) {
            onError(Throwable())
            return
        }
        val jsonObject = JsonObject()
        jsonObject.addProperty("username", usernameValue!!)
        jsonObject.addProperty("password", passwordValue!!)
        // confirmPassword is sent the same value as password, because this screen has no separate
        // confirmation field.
        jsonObject.addProperty("confirmPassword", passwordValue!!)
        jsonObject.addProperty("email", email)
        jsonObject.addProperty("givenName", firstName)
        jsonObject.addProperty("familyName", lastName)

        val body = RequestBody.create(
            MediaType.parse("application/json"),
            jsonObject.toString()
        )

        val call: Single<Registration> =
            Repository.identityReg().createAccount(body).compose(RxHelper().singleTransformer())
        // The subscription is stored in disposable, so the call can be disposed later.
        call.subscribe({ createAccountSuccess(it) }, { onError(it) }).also { disposable = it }
    }

    /**
     * The button is re-enabled in both branches. On success the progress bar stays visible while
     * signIn continues. A null error reason shows an empty message.
     */
    private fun createAccountSuccess(token: Registration) {
        binding.btnRegister.isEnabled = true
        if (token.success) signIn()


        else {
            requireView().findViewById<ContentLoadingProgressBar>(R.id.authentication).visibility = View.INVISIBLE
            showMessage(token.error.reason.orEmpty())
        }
    }

    /**
     * After the base class handles the user, sends the "restartSocket" action to MessageService
     * and finishes the host activity.
     */
    override fun onUserDetailsSuccess(user: User) {
        super.onUserDetailsSuccess(user)
        val intent = Intent(context, MessageService::class.java)
        intent.action = "restartSocket"
        activity?.startService(intent)
        activity?.finish()
    }

    /**
     * Restores the button and hides the progress bar before the base class handles the error.
     */
    override fun onError(error: Throwable) {
        binding.btnRegister.isEnabled = true
        requireView().findViewById<ContentLoadingProgressBar>(R.id.authentication).visibility = View.INVISIBLE
        super.onError(error)
    }

    /**
     * Clears the old error, then applies the first matching rule. Null or empty means required,
     * length 1 to 2 is too short, above 35 is too long, and 3 to 35 passes. For example, "Al" has
     * length 2, so the too-short error is shown and false is returned. isNullOrEmpty smart-casts
     * the string, so length is safe after it.
     */
    private fun checkIfValidFirstName(firstNameString: String?): Boolean {
        requireView().findViewById<TextInputLayout>(R.id.first_name_layout).error = null
        when {
            firstNameString.isNullOrEmpty() -> requireView().findViewById<TextInputLayout>(R.id.first_name_layout).error = getString(R.string.required_field)
            firstNameString.length < 3 -> requireView().findViewById<TextInputLayout>(R.id.first_name_layout).error = getString(R.string.the_first_name_must_be_at_least)
            firstNameString.length > 35 -> requireView().findViewById<TextInputLayout>(R.id.first_name_layout).error =
                getString(R.string.the_first_name_must_be_no_more_than)
            else -> return true
        }
        return false
    }

    /**
     * Uses the same length rules as the first name, with errors placed on the last-name layout.
     */
    private fun checkIfValidLastName(lastNameString: String?): Boolean {
        requireView().findViewById<TextInputLayout>(R.id.last_name_layout).error = null
        when {
            lastNameString.isNullOrEmpty() -> requireView().findViewById<TextInputLayout>(R.id.last_name_layout).error = getString(R.string.required_field)
            lastNameString.length < 3 -> requireView().findViewById<TextInputLayout>(R.id.last_name_layout).error = getString(R.string.the_last_name_must_be_at_least)
            lastNameString.length > 35 -> requireView().findViewById<TextInputLayout>(R.id.last_name_layout).error = getString(R.string.the_last_name_must_be_no_more_than)
            else -> return true
        }
        return false
    }

    /**
     * An empty value gets the required-field error. Otherwise the format is judged by
     * Utils.isValidEmail.
     */
    private fun checkIfValidEmail(emailString: String?): Boolean {
        requireView().findViewById<TextInputLayout>(R.id.email_layout).error = null
        when {
            emailString.isNullOrEmpty() ->  requireView().findViewById<TextInputLayout>(R.id.email_layout).error = getString(R.string.required_field)
            !Utils.isValidEmail(emailString) -> requireView().findViewById<TextInputLayout>(R.id.email_layout).error =
                getString(R.string.please_enter_a_valid_email_address)
            else -> return true
        }
        return false
    }

    /**
     * Checks the fields in order and stops at the first failure. Fields after it are not
     * re-checked, so they keep whatever error they showed before.
     */
    private fun checkIfValid(): Boolean {
        if (!checkIfValidFirstName(signInViewModel?.firstName?.trim())) return false
        if (!checkIfValidLastName(signInViewModel?.lastName?.trim())) return false
        if (!checkIfValidEmail(signInViewModel?.email?.trim())) return false
        return true
    }
}
