/*
 * Declares two calls to paths under api/user. Each takes the token on every call and returns a
 * Single that sends nothing until it is subscribed.
 */
package contracts.requests

import entities.data.common.Beam

import io.reactivex.Single

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface RTM {

    @POST("api/user/x_event/beam")
    fun beam(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<Beam>

    @POST("api/user/push_token/unregister")
    fun unregisterPushToken(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<ResponseBody>

}
