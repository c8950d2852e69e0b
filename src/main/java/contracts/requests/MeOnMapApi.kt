/*
 * Declares the Retrofit calls for a user's map profile, the services offered under it and its
 * bookings. Every call except the first two sends the access token as given in the Authorization
 * header. Most calls also take a caller-built RequestBody. Results come back as RxJava Singles or
 * Completables, which send the request only when subscribed and signal an error on a non-2xx reply
 * unless they wrap Response.
 */
package contracts.requests

import booking.data.BookingDataApi
import booking.data.TimeSlot

import entities.data.common.PagedDataApi

import io.reactivex.Completable
import io.reactivex.Single

import eltavex.data.ServiceDataApi
import eltavex.models.MeOnMapM

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Header
import retrofit2.http.POST

interface MeOnMapApi {

    /**
     * MeOnMap
     */

    @POST("v1/meonmap/byxpointid")
    fun meOnMapByXPointId(@Body requestBody: RequestBody): Single<MeOnMapM>

    @POST("v1/meonmap/byusername")
    fun meOnMapByUserName(@Body requestBody: RequestBody): Single<MeOnMapM>

    @POST("v1/meonmap/save_direct")
    fun createMeOnMAop(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<MeOnMapM>


    /**
     * This DELETE has no body, so the access token is its only input and nothing else in the
     * request names what to delete.
     */
    @DELETE("v1/meonmap/delete")
    fun meOnMapDelete(@Header("Authorization") accessToken: String): Single<Void>

    /**
     * Editing is split into three endpoints, named step one to three, each taking its own body.
     * Nothing here enforces calling them in that order.
     */
    @POST("v1/meonmap/edit/step1_basicdetails")
    fun meOnMapSaveStepOne(@Header("Authorization") accessToken: String,@Body requestBody: RequestBody): Single<Void>

    @POST("v1/meonmap/edit/step2_areandcontacts")
    fun meOnMapSaveStepTwo(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<Void>

    @POST("v1/meonmap/edit/step3_photos")
    fun meOnMapSaveStepThree(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<Void>

    @POST("v1/meonmap/changeenabled")
    fun meOnMapChangeEnabled(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<Void>

    @POST("v1/meonmap/changestatus")
    fun meOnMapChangeStatus(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<Void>

    /**
     * Because this returns Response<ResponseBody>, a non-2xx status still succeeds in the Single.
     * Callers must check the status code themselves and close the body.
     */
    @POST("v1/meonmap/updateposition")
    fun meOnMapUpdatePosition(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<Response<ResponseBody>>

    /**
     * Services
     */

    @POST("v1/serviceproviderservice/byid")
    fun serviceById(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<ServiceDataApi>

    /**
     * This returns all of the user's services in a single List, unlike the paged booking lists
     * below.
     */
    @POST("v1/serviceproviderservice/byuser")
    fun servicesByUser(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<List<ServiceDataApi>>

    @POST("v1/serviceproviderservice/insert")
    fun insertService(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<ServiceDataApi>

    @POST("v1/serviceproviderservice/update")
    fun updateService(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<ServiceDataApi>

    /**
     * A Completable carries no result: it completes on a 2xx reply and errors otherwise.
     */
    @POST("v1/serviceproviderservice/delete")
    fun deleteService(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Completable

    /**
     * Bookings
     */

    @POST("v1/meonmap/bookingavailability")
    fun setBookingAvailability(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Completable

    @POST("v1/meonmap/booking/gettimeslots")
    fun availableTimeSlots(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<List<TimeSlot>>

    /**
     * The four booking lists differ only in role (provider or client) and in time (upcoming or
     * past). Each reply is wrapped in PagedDataApi.
     */
    @POST("v1/meonmap/booking/asprovider/upcoming/my")
    fun upcomingBookingsAsProvider(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<PagedDataApi<BookingDataApi>>

    @POST("v1/meonmap/booking/asclient/upcoming/my")
    fun upcomingBookingsAsClient(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<PagedDataApi<BookingDataApi>>

    @POST("v1/meonmap/booking/asprovider/past/my")
    fun pastBookingsAsProvider(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<PagedDataApi<BookingDataApi>>

    @POST("v1/meonmap/booking/asclient/past/my")
    fun pastBookingsAsClient(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<PagedDataApi<BookingDataApi>>
}
