/*
 * Declares the Retrofit endpoints for cloud backups and picture sync. Backups are uploaded as
 * multipart PUTs and are listed and fetched through RxJava Singles. Synced pictures go up under a
 * per-user path and come back by streaming from a full URL. The upload and streaming methods
 * return a Call, which sends nothing until the caller executes or enqueues it; the Single methods
 * send only when subscribed.
 */
package contracts.requests

import backup.Backup
import backup.restore.BackupPayload

import entities.data.cloud.CloudMessageResult

import io.reactivex.Single

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Streaming
import retrofit2.http.Url

interface Cloud {

    /**
     * Backup
     */

    @Multipart
    @PUT("xmap_backups/{username}/{file}?tokenId=BACKUP_UPLOAD_TOKEN_PLACEHOLDER")
    fun uploadBackup(@Path("username") username: String,
                                   @Path("file") file: String,
                                   @Part backup: MultipartBody.Part): Call<CloudMessageResult>

    /**
     * Listing uses a POST with no body. The tokenId query value is fixed in the annotation text,
     * so every call sends the same value.
     */
    @POST("xmap_backups/{username}?tokenId=BACKUP_READ_TOKEN_PLACEHOLDER")
    fun requestBackup(@Path("username") username: String): Single<ArrayList<Backup>>

    @GET("xmap_backups/{username}/{file}?tokenId=BACKUP_READ_TOKEN_PLACEHOLDER")
    fun downloadBackup(@Path("username") username: String,
                                     @Path("file") file: String): Single<BackupPayload>

    /**
     * Sync
     */

    @Multipart
    @PUT("xmap_pictures/{username}/{file}?tokenId=PICTURES_UPLOAD_TOKEN_PLACEHOLDER")
    fun syncUploadFile(@Path("username") username: String,
                                     @Path("file") filename: String,
                                     @Part requestPart: MultipartBody.Part): Call<CloudMessageResult>

    @Streaming
    @GET
    fun syncDownloadFile( @Url fullUrl: String): Call<ResponseBody>

}
