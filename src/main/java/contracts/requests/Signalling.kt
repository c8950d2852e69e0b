/*
 * Declares the call-signalling endpoints: ending and proposing a call, and registering or
 * unregistering a token. Every method fixes Content-Type to application/json, which Retrofit
 * applies as the body's media type whatever the caller's RequestBody declared. Token registration
 * is offered both as a suspend call returning Response and as a Single.
 */
package contracts.requests

import entities.data.signal.CID

import io.reactivex.Single

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface Signalling {

    @Headers("Content-Type: application/json")
    @POST("call/end")
    fun callEnd(@Body body : RequestBody): Single<ResponseBody>


    @Headers("Content-Type: application/json")
    @POST("call/propose")
    fun callPropose(@Body body : RequestBody): Single<CID>

    @Headers("Content-Type: application/json")
    @POST("register/token")
    suspend fun registerToken(@Body body : RequestBody): Response<ResponseBody>


    @Headers("Content-Type: application/json")
    @POST("register/token")
    fun registerTokenOverSingle(@Body body : RequestBody): Single<ResponseBody>

    @Headers("Content-Type: application/json")
    @POST("unregister/token")
    fun unregisterToken(@Body body : RequestBody): Single<ResponseBody>


}
