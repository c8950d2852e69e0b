/*
 * Runs the sign-in screen, where credentials typed by the user are checked and passed on to the
 * inherited signIn flow, and provider login is opened in an external browser. Sign-in can also be
 * finished from a redirect Uri or an emailed token supplied through the fragment arguments. The
 * redirect and email paths each build a Retrofit Identity client, and a successful Authorization
 * is stored and its access token copied into MyArea. Then user data and the identity configuration
 * are fetched together, backups are requested, and the host is told through onSignedIn with the
 * backup list or null. changeStateEnable switches the progress bar and the inputs around each
 * network step, and because it calls requireView those callbacks must arrive while the view
 * exists.
 */
package authentication.signin.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.widget.ContentLoadingProgressBar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders

import authentication.signin.Authentication
import authentication.signin.AuthenticationWithEmail
import authentication.signin.viewmodel.SignInViewModel

import backup.Backup
import backup.availability.BackupAvailabilityViewModel

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson

import contracts.requests.Identity

import core.MyArea

import entities.data.auth.Authorization
import entities.data.auth.Configuration
import entities.data.common.User

import io.reactivex.Single
import io.reactivex.functions.BiFunction

import java.io.File
import java.net.UnknownHostException
import java.util.UUID

import net.talrolor.xmap.R
import net.talrolor.xmap.databinding.SignInFragmentBinding

import okhttp3.Credentials
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import utils.MessageUtils
import utils.Preference
import utils.Repository
import utils.RxHelper

class SignInFragment : AuthenticationFragment() {

    /**
     * Set in onAttach by casting the host context, so the cast throws ClassCastException unless
     * the hosting activity implements Authentication.
     */
    private lateinit var authentication: Authentication
    private lateinit var binding: SignInFragmentBinding

    /**
     * Scoped to the activity, so the data-bound state is shared with other fragments of the same
     * activity; stays null if no activity is attached during onCreateView.
     */
    private var signInViewModel: SignInViewModel? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        authentication = context as Authentication
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.sign_in_fragment, container, false)

        activity?.let {
            signInViewModel = ViewModelProviders.of(it).get(SignInViewModel::class.java)
        }

        binding.viewModel = signInViewModel
        binding.title.text = getString(R.string.welcome, getString(R.string.product_name))

        // Clears the username error on the next edit, so an error set by signIn disappears as soon
        // as the user types.
        binding.username.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (binding.usernameLayout.error != null) {
                    binding.usernameLayout.error = null
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Same clearing as for the username, applied to the password error.
        binding.password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (binding.passwordLayout.error != null) {
                    binding.passwordLayout.error = null
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Both Done and Next submit from the password field; returning true consumes the action so
        // the keyboard does not also move focus.
        binding.password.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                signIn()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        binding.signIn.setOnClickListener {
            signIn()
        }

        binding.signUp.setOnClickListener {
            authentication.onSignUp()
        }

        binding.forgotPassword.setOnClickListener {
            didForgotPassword()
        }

        // Lets LiveData bound in the layout refresh the views while this fragment is alive;
        // without an owner those bindings do not update.
        binding.lifecycleOwner = this

        binding.loginBackButton.setOnClickListener { didLoginBackButton() }

        // Each provider button opens the same browser authorize flow, and the argument is appended
        // right after the random nonce.
        binding.google.setOnClickListener { authenticationWithProvider("") }
        binding.apple.setOnClickListener { authenticationWithProvider("") }
        binding.facebook.setOnClickListener { authenticationWithProvider("") }
        binding.email.setOnClickListener { authentication.onSignUpWithEmailStep1() }

        // Hidden at start; changeStateEnable(false) makes it visible while a request runs.
        binding.progress.visibility = View.INVISIBLE

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A redirect Uri wins over a token when both are present; with neither, the screen simply
        // waits for manual input.
        arguments?.let {
            when {
                it.getParcelable<Uri>("uri") != null -> {
                    authenticationWithEmail(it.getParcelable<Uri>("uri")!!)
                }
                it.getString("token") != null -> {
                    authenticationWithEmail(it.getString("token")!!)
                }
            }

        }
    }

    /**
     * Hides the keyboard for both fields and drops their focus before the activity is finished.
     */
    private fun didLoginBackButton() {
        fun Context.hideKeyboardFrom(view: View) {
            val imm =
                ContextCompat.getSystemService(this, InputMethodManager::class.java)
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }

        fun View.hideKeyboard() {
            requireContext().hideKeyboardFrom(this)
            this.clearFocus()
        }

        requireView().findViewById<TextInputEditText>(R.id.username)?.hideKeyboard()
        requireView().findViewById<TextInputEditText>(R.id.password)?.hideKeyboard()

        activity?.finish()
    }

    fun signInWithEmailComplete(auth: Authorization) {
        onThirdPartyAuthenticationSuccess(auth)
    }

    private fun authenticationWithProvider(providerName: String) {
        requireView().findViewById<TextInputEditText>(R.id.username).clearFocus()
        requireView().findViewById<TextInputEditText>(R.id.password).clearFocus()

        val bundleID = MyArea.applicationPackageName

        // Each call builds a fresh UUID nonce, asks for both a code and a token in the fragment
        // part, and redirects back to the app's own scheme.
        val uri =
            "https://identity.example/identity/connect/authorize?prompt=login&client_id=CLIENT_ID&redirect_uri=${getString(
                R.string.auth_schema
            )}:/login/oidc&response_mode=fragment&response_type=code%20token&scope=openid%20profile%20email%20offline_access&nonce=${UUID.randomUUID()}$providerName&bundle_id=$bundleID"

        val intent = Intent(
            Intent.ACTION_VIEW, uri.toUri()
        )

        // The browser starts only when some app can handle the view intent; otherwise the click
        // does nothing.
        if (intent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(intent)
        }
    }

    /**
     * Finishes provider login from the redirect Uri by exchanging the code for an Authorization,
     * and disables the inputs first.
     */
    fun authenticationWithProvider(uri: Uri) {
        changeStateEnable(false)

        // Strips the scheme and splits on fragment and query separators, e.g.
        // scheme:/login/oidc#code=abc&access_token=xyz gives [":/login/oidc", "code=abc",
        // "access_token=xyz"].
        val s = uri.toString().replace("${getString(R.string.auth_schema)}", "")
            .split(*charArrayOf('#', '?', '&'))

        if (s.isEmpty()) {
            onThirdPartyAuthenticationError(Throwable())
        } else {
            // The redirect carries both the authorization code and the access token
            var code: String? = null
            var idToken: String? = null
            // If a key appears more than once, the last segment wins; a missing code or token is
            // reported as a generic failure below.
            s.forEach {
                if (it.startsWith("code=")) code = it.replace("code=", "")
                if (it.startsWith("access_token=")) idToken = it.replace("access_token=", "")
            }
            if (code.isNullOrEmpty()) {
                onThirdPartyAuthenticationError(Throwable())
            } else if (idToken.isNullOrEmpty()) {
                onThirdPartyAuthenticationError(Throwable())
            } else {
                // Form fields for an authorization_code grant, with the code taken from the
                // redirect.
                val map = mutableMapOf<String, String>()
                map["grant_type"] = "authorization_code"
                map["client_id"] = "CLIENT_ID"
                map["client_secret"] = "CLIENT_SECRET"
                map["scope"] = "openid profile email offline_access"
                map["redirect_uri"] = "${getString(R.string.auth_schema)}"
                map["code"] = code!!

                // Basic credentials built from the client id and the access token taken from the
                // redirect.
                val credential = Credentials.basic("CLIENT_ID", idToken!!)

                // The literal has no trailing slash, so one is appended; Retrofit rejects a base
                // URL that does not end in '/'.
                val baseUrl = if (!"https://identity.example".endsWith(File.separator))
                    StringBuffer("https://identity.example").append(File.separator).toString()
                else
                    "https://identity.example"

                val builder = Retrofit.Builder().baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(Repository.setupOkHttp(OkHttpClient.Builder()).build())

                val api = builder.build().create(Identity::class.java)

                // The subscription is kept in the inherited disposable field, and RxHelper's
                // transformer is applied before subscribing.
                disposable = api.authenticationWithProvider(credential, map)
                    .compose(RxHelper().singleTransformer())
                    .subscribe(
                        { onThirdPartyAuthenticationSuccess(it) },
                        { onThirdPartyAuthenticationError(it) }
                    )
            }
        }
    }

    /**
     * Shared end point of the provider, email-link and signInWithEmailComplete paths; stores the
     * Authorization and token before any later request runs.
     */
    private fun onThirdPartyAuthenticationSuccess(authorization: Authorization) {
        changeStateEnable(false)
        this.authorization = authorization
        MyArea.accessToken = authorization.accessToken

        val user = Repository.MyArea.instance.getUserDataOverSingle()
        val configuration = Repository.identity().configuration()

        // zip waits for both requests; if either fails the error handler re-enables the controls,
        // and on success only the user is passed on.
        disposable = Single.zip(
            user,
            configuration,
            BiFunction<User, Configuration, User> { first, second ->
                joinThirdPartyAuthentication(first, second)
            }).compose(RxHelper().singleTransformer())
            .subscribe(
                { onUserDetailsSuccess(it) },
                { onThirdPartyAuthenticationError(it) }
            )
    }


    /**
     * Saves the token endpoint from the configuration as a side effect of the zip and returns the
     * user unchanged.
     */
    private fun joinThirdPartyAuthentication(user: User, configuration: Configuration): User {
        Preference.setTokenEndPoint(requireContext(), configuration.tokenEndPoint)

        return user
    }

    private fun onThirdPartyAuthenticationError(throwable: Throwable) {
        changeStateEnable(true)

        // A missing host gets the network message; anything else, including the bare Throwable
        // used for malformed input, is printed and shown as an authentication failure.
        if (throwable is UnknownHostException) {
            showMessage(R.string.no_network_connection)
        } else {
            throwable.printStackTrace()
            showMessage(R.string.authentication_failed)
        }
    }

    private fun authenticationWithEmail(uri: Uri) {
        changeStateEnable(false)

        // Drops the email-link prefix and takes the last token= segment, e.g. "?a=1&token=abc"
        // splits to ["", "a=1", "token=abc"] and gives "abc".
        val token: String? =
            uri.toString().replace("https://links.example/emaillogin/android", "")
                .split(*charArrayOf('#', '?', '&')).lastOrNull { it.startsWith("token=") }?.replace("token=", "")

        if (token.isNullOrEmpty()) {
            onThirdPartyAuthenticationError(Throwable())
        } else {
            authenticationWithEmail(token)
        }
    }

    /**
     * Posts {"token": token} as JSON for verification; unlike the Uri overload, it does not
     * disable the controls itself.
     */
    fun authenticationWithEmail(token: String) {
        val map = mapOf("token" to token)
        val toJson = Gson().toJson(map)
        val toRequestBody =
            RequestBody.create(MediaType.parse("application/json"), toJson)

        val baseUrl = if (!"https://identity.example".endsWith(File.separator))
            StringBuffer("https://identity.example").append(File.separator).toString() else
            "https://identity.example"

        val builder = Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(Repository.setupOkHttp(OkHttpClient.Builder()).build())

        val api = builder.build().create(Identity::class.java)

        disposable = api.emailTokenVerify(toRequestBody)
            .compose(RxHelper().singleTransformer())
            .subscribe(
                { emailTokenVerifySuccess(token, it) },
                { onThirdPartyAuthenticationError(it) }
            )
    }

    private fun emailTokenVerifySuccess(token: String, result: AuthenticationWithEmail) {
        if (result.success) {
            // partialLogin null is a failure, true continues sign-up step 2 with the same token,
            // and false needs an Authorization in result.auth.
            if (result.partialLogin == null) {
                onThirdPartyAuthenticationError(Throwable())
            } else if (result.partialLogin) {
                changeStateEnable(true)
                authentication.onSignUpWithEmailStep2(token)
            } else {
                if (result.auth == null) {
                    onThirdPartyAuthenticationError(Throwable())
                } else onThirdPartyAuthenticationSuccess(result.auth)
            }
        } else {
            if (result.error == null) {
                onThirdPartyAuthenticationError(Throwable())
            } else {
                changeStateEnable(true)
                // Code -2 shows a dedicated resource message; any other code shows the server's
                // reason, or an empty message if the reason is null.
                if (result.error.code == -2) {
                    showMessage(R.string.the_session_has_expired_you_can_send_mail_again)
                } else showMessage(result.error.reason.orEmpty())
            }
        }
    }

    /**
     * false shows the progress bar and disables the username, password, sign-in, sign-up, google
     * and facebook controls, and true reverses this; other buttons are not touched.
     */
    private fun changeStateEnable(enabled: Boolean) {
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progress).visibility =
            if (enabled) View.INVISIBLE else View.VISIBLE

        requireView().findViewById<TextInputEditText>(R.id.username).isEnabled = enabled
        requireView().findViewById<TextInputEditText>(R.id.password).isEnabled = enabled
        requireView().findViewById<MaterialButton>(R.id.signIn).isEnabled = enabled
        requireView().findViewById<MaterialButton>(R.id.signUp).isEnabled = enabled
        requireView().findViewById<ConstraintLayout>(R.id.google).isEnabled = enabled
        requireView().findViewById<ConstraintLayout>(R.id.facebook).isEnabled = enabled
    }

    /**
     * Username is checked first, so only one field error is shown per attempt.
     */
    override fun signIn() {
        if (binding.username.text.isNullOrEmpty()) {
            binding.usernameLayout.error = getString(R.string.username_is_required)
            return
        }

        if (binding.password.text.isNullOrEmpty()) {
            binding.passwordLayout.error = getString(R.string.password_is_required)
            return
        }

        // Reset so a list from an earlier attempt is not passed to onSignedIn.
        backups = null

        requireView().findViewById<TextInputEditText>(R.id.username).clearFocus()
        requireView().findViewById<TextInputEditText>(R.id.password).clearFocus()

        // The username is trimmed but the password is kept exactly as typed, including any
        // surrounding spaces.
        usernameValue =
            requireView().findViewById<TextInputEditText>(R.id.username).text?.toString()?.trim()
                ?.toString() ?: ""
        passwordValue = requireView().findViewById<TextInputEditText>(R.id.password).text?.toString() ?: ""

        changeStateEnable(false)

        super.signIn()
    }

    /**
     * Opens the password restore page through a view intent.
     */
    private fun didForgotPassword() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = "https://identity.example/password/restore".toUri()
        startActivity(intent)
    }

    /**
     * Only an HTTP error whose body is exactly {"error":"invalid_grant"} gets the
     * invalid-credentials alert; every other error goes to the base handler, and nothing happens
     * when the fragment has no context.
     */
    override fun onAuthenticationFail(throwable: Throwable) {
        context?.let { context ->
            if (throwable is HttpException) {
                if (throwable.response()?.errorBody()
                        ?.string() == "{\"error\":\"invalid_grant\"}"
                ) {
                    changeStateEnable(true)
                    MessageUtils.showAlert(
                        context,
                        null,
                        getString(R.string.invalid_username_or_password),
                        android.R.string.ok
                    )
                    return
                }
            }
            super.onAuthenticationFail(throwable)
        }
    }

    /**
     * Re-enables the inputs before base error handling so the user can retry.
     */
    override fun onError(throwable: Throwable) {
        changeStateEnable(true)
        super.onError(throwable)
    }

    /**
     * Stays null until the backup request succeeds; null is what onSignedIn receives after a
     * failure.
     */
    private var backups: List<Backup>? = null

    /**
     * The base handling runs first, then the backup lookup, which always ends in done().
     */
    override fun onUserDetailsSuccess(user: User) {
        super.onUserDetailsSuccess(user)
        requestBackup()
    }

    private fun requestBackup() {
        // This view model is scoped to the fragment, unlike SignInViewModel, which is scoped to
        // the activity.
        ViewModelProviders.of(this).get(BackupAvailabilityViewModel::class.java)
            .requestBackup(
                {
                    onRequestBackupSuccess(it)
                },
                {
                    onRequestBackupError(it)
                })
    }

    private fun onRequestBackupSuccess(backups: List<Backup>) {
        this.backups = backups
        done()
    }

    /**
     * A failed backup request still completes sign-in, with backups left as they were.
     */
    private fun onRequestBackupError(throwable: Throwable) {
        throwable.printStackTrace()
        done()
    }

    private fun done() {
        authentication.onSignedIn(backups)
    }

    companion object {
        /**
         * The value is stored under "uri" and read back as a Uri in onViewCreated; a null value
         * causes that branch to be skipped.
         */
        fun newInstance(uri: Parcelable?) = SignInFragment().apply {
            arguments = Bundle().apply {
                putParcelable("uri", uri)
            }
        }

        /**
         * The value is stored under "token" and is used only when no "uri" argument is present.
         */
        fun newInstance(token: String) = SignInFragment().apply {
            arguments = Bundle().apply {
                putString("token", token)
            }
        }
    }
}
