/*
 * Declares the Retrofit calls of the sign-in flow: fetching configuration, getting tokens by
 * username, by refresh or through an external provider, the email-login steps, the username check
 * and account creation. The form-encoded token calls take their fields as a map of non-null
 * strings. The email and registration calls take a caller-built RequestBody. Their Content-Type
 * header only labels that body, so the caller must serialize it as JSON.
 */
package contracts.requests

import authentication.signin.AuthenticationConfirmLoginPass
import authentication.signin.AuthenticationWithEmail

import entities.data.auth.Authorization
import entities.data.auth.CheckUserName
import entities.data.auth.Configuration
import entities.data.auth.Registration

import io.reactivex.Single

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface Identity {

    /**
     * The relative path "." resolves to the base URL itself. As a result, configuration, username
     * login and refresh all go to whatever base URL the Retrofit instance was built with.
     */
    @GET(".")
    fun configuration(): Single<Configuration>

    /**
     * The credentials string is sent verbatim as the Authorization header, so any scheme prefix
     * must already be in it. A non-2xx reply reaches the Single as an error.
     */
    @FormUrlEncoded
    @POST(".")
    fun authenticationWithUsername(@Header("Authorization") credentials: String,
                               @FieldMap fields: Map<String, String>): Single<Authorization>

    /**
     * Because this is a suspend function returning Response, an HTTP error status does not throw.
     * The caller must check isSuccessful before reading the body, which can be null.
     */
    @FormUrlEncoded
    @POST(".")
    suspend fun refreshToken(@Header("Authorization") credentials: String,
                               @FieldMap fields: Map<String, String>): Response<Authorization>

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("identity/connect/token")
    fun authenticationWithProvider(@Header("Authorization") accessToken: String,
                                 @FieldMap fields: Map<String, String>): Single<Authorization>


    /**
     * The leading slash makes this path absolute, so any path segments in the base URL are
     * dropped, unlike the relative paths elsewhere here. The id is inserted into the path
     * URL-encoded.
     */
    @POST("/api/user/isUsernameAlreadyInUse/{id}")
    fun checkIfUserExistPost(@Path("id") id: String ): Single<CheckUserName>

    @POST("identity/api/emaillogin")
    @Headers("Content-Type: application/json")
    fun sendEmail(@Body requestBody: RequestBody): Single<AuthenticationWithEmail>

    @POST("identity/api/emaillogin/verify")
    @Headers("Content-Type: application/json")
    fun emailTokenVerify(@Body requestBody: RequestBody): Single<AuthenticationWithEmail>

    @POST("identity/api/emaillogin/complete")
    @Headers("Content-Type: application/json")
    fun completeSignUpWithEmail(@Body requestBody: RequestBody): Single<AuthenticationWithEmail>

    @POST("identity/api/registerorlogin/confirmloginpass/ios")
    @Headers("Content-Type: application/json")
    fun confirmLoginVerificationCode(@Body requestBody: RequestBody): Single<AuthenticationConfirmLoginPass>

    @POST("identity/api/register")
    @Headers("Content-Type: application/json")
    fun createAccount(@Body requestBody: RequestBody): Single<Registration>
}
