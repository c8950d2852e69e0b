/*
 * Declares multipart uploads of an APK and a cover video, each sent with a token and an identifier
 * part. Returning Call lets the caller choose when to execute or enqueue each upload.
 */
package contracts.requests

import entities.data.common.VideoUploadResult

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface UploadService {

    @Multipart
    @POST("v1/business/edit/uploadapk")
    fun uploadApk(@Header("Authorization") accessToken: String, @Part("id") id: RequestBody, @Part apk : MultipartBody.Part): Call<ResponseBody>


    /**
     * The identifier goes out in a part named appid, not id like the parameter.
     */
    @Multipart
    @POST("v1/business/edit/upload_cover_video_mobile")
    fun uploadCoverVideo(@Header("Authorization") accessToken: String, @Part("appid") id : RequestBody, @Part video : MultipartBody.Part): Call<VideoUploadResult>

}
