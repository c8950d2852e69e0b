/*
 * Signs a user in through a three-step reactive chain: signIn fetches the identity configuration,
 * onSuccessConfiguration stores the token endpoint and posts a password grant to it, and the
 * user-details request runs once the token arrives. Each step starts the next from its success
 * callback. Subclasses must set usernameValue and passwordValue before calling signIn. On success
 * the activity result is set and the tokens and user are persisted; errors end in onError.
 */
package authentication.signin.fragments

import android.app.Activity

import contracts.requests.Identity

import core.MyArea

import entities.data.auth.Authorization
import entities.data.auth.Configuration
import entities.data.common.User

import fragments.PermissionFragment

import io.reactivex.disposables.Disposable

import java.io.File
import java.net.UnknownHostException

import net.talrolor.xmap.R

import okhttp3.Credentials
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import utils.Preference
import utils.Repository
import utils.RxHelper

abstract class AuthenticationFragment: PermissionFragment() {

    /**
     * Holds only the latest request; each step replaces it, so onDestroy cancels whichever step is
     * in flight.
     */
    protected var disposable: Disposable? = null

    /**
     * If either value is still null when the configuration arrives, the flow stops without any
     * callback or message.
     */
    protected var usernameValue: String? = null
    protected var passwordValue: String? = null

    protected var authorization: Authorization? = null

    protected open fun signIn() {
        disposable = Repository
            .identity()
            .configuration()
            .compose(RxHelper().singleTransformer())
            .subscribe(this::onSuccessConfiguration, this::onError)
    }

    /**
     * Returns quietly when the fragment is detached or a credential is missing, so the user sees
     * no result.
     */
    private fun onSuccessConfiguration(configuration: Configuration) {
        if (context == null) return
        if (usernameValue == null) return
        if (passwordValue == null) return
        val username = usernameValue
        val password = passwordValue
        // Saved before the token request, so the endpoint is kept even if authentication then
        // fails.
        context?.run { Preference.setTokenEndPoint(this, configuration.tokenEndPoint) }
        val credentials = Credentials.basic("CLIENT_ID", "CLIENT_SECRET")
        val queryMap: MutableMap<String, String> = mutableMapOf()
        queryMap.put("grant_type", "password")
        queryMap.put("scope", "openid profile email offline_access")
        queryMap.put("username", username!!)
        queryMap.put("password", password!!)
        // Retrofit requires the base URL to end with a separator
        val baseURL = if (configuration.tokenEndPoint.endsWith(File.separator)) configuration.tokenEndPoint else StringBuffer(configuration.tokenEndPoint).append(File.separator).toString()
        var gsonConverterFactory = GsonConverterFactory.create()
        val builder = Retrofit.Builder().baseUrl(baseURL).addConverterFactory(gsonConverterFactory).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        var httpClientBuilder = OkHttpClient.Builder()
        httpClientBuilder = Repository.setupOkHttp(httpClientBuilder)
        val httpClient = httpClientBuilder.build()
        builder.client(httpClient)
        val retrofit = builder.build()
        val identity = retrofit.create(Identity::class.java)
        disposable = identity
            .authenticationWithUsername(credentials, queryMap)
            .compose(RxHelper().singleTransformer())
            .subscribe(this::onAuthenticationSuccess, this::onAuthenticationFail)
    }

    private fun onAuthenticationSuccess(authorization: Authorization) {
        this.authorization = authorization
        // The token is assigned before requestUserDetails starts, and it stays assigned even if
        // that later call fails.
        MyArea.accessToken = authorization.accessToken
        requestUserDetails()
    }

    private fun requestUserDetails() {
        // Failures here go to onAuthenticationFail, so an override of it sees both token and
        // profile failures.
        disposable = Repository.MyArea
            .getInstance()
            .getUserDataOverSingle()
            .compose(RxHelper().singleTransformer())
            .subscribe(this::onUserDetailsSuccess, this::onAuthenticationFail)
    }


    open fun onUserDetailsSuccess(user: User) {
        val authorization = this.authorization
        // Reached only when authorization was never set; the failure carries a Throwable with no
        // message.
        if (authorization == null) {
            onAuthenticationFail(Throwable())
            return
        }
        // With no attached activity, nothing is persisted and no result is set.
        activity?.let { activity ->
            activity.setResult(Activity.RESULT_OK)
            MyArea.setAuthenticated(true)
            Preference.setUsername(activity, user.username)
            Preference.setAccessToken(activity, authorization.accessToken)
            Preference.setRefreshToken(activity, authorization.refreshToken)
            Preference.setUser(activity, user)
        }
    }

    open fun onError(error: Throwable) {
        if (error is UnknownHostException) {
            showMessage(getString(R.string.no_network_connection))
        } else {
            showMessage(error)
        }
    }

    open fun onAuthenticationFail(error: Throwable) {
        onError(error)
    }

    /**
     * Cancels the pending step before teardown so no callback runs on a destroyed fragment.
     */
    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }
}
