/*
 * Declares the main backend's HTTP contract as a Retrofit interface, so Retrofit generates the
 * implementation and resolves each path against its base URL. Most methods send a RequestBody
 * built by the caller and decode the reply into a model, so the JSON shape of each request is set
 * by whoever calls it. Several endpoints are declared more than once in different return styles:
 * Call, RxJava Single or Observable, and suspend. These differ in when the request starts and in
 * how HTTP errors reach the caller. The token is sent in one of two ways: some methods take an
 * Authorization argument on each call, and others fix the header in @Headers.
 */
package contracts.requests

import com.google.gson.JsonObject

import consulting.repository.models.XBusinessAboutPage

import entities.data.applications.Balance
import entities.data.applications.BusinessSuggestion
import entities.data.applications.EventDetailsCorrect
import entities.data.applications.EventListDetails
import entities.data.applications.PointPost
import entities.data.applications.SearchResult
import entities.data.applications.Transaction
import entities.data.auth.LastVersion
import entities.data.common.Contact
import entities.data.common.Suggestion
import entities.data.common.User
import entities.data.friends.FriendInvitation
import entities.data.friends.FriendRequests
import entities.data.friends.InvitationInfo
import entities.data.map.XPoint
import entities.data.map.XpointResponse
import entities.data.reseller.ResellerData
import entities.enums.Status

import events.EventAdditionalInfo

import io.reactivex.Observable
import io.reactivex.Single

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import referral.referees.Referee
import referral.referrers.Referrer

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

import utils.RequestUtils

import zenrolor.models.ReplyResult
import zenrolor.models.ResponseSimpleStr
import zenrolor.models.ReviewResponse
import zenrolor.models.ReviewSent
import zenrolor.models.XPointDetails

interface MyArea {

    /*
        ++++++++++++++++++++++++++++++++++++++++ API ++++++++++++++++++++++++++++++++++++++++
     */


        @POST("/v1/map/dynamic/bybbox")
        fun getFeatureCollectionByBoundingBox(
                @Body requestBody: RequestBody
        ): Call<ResponseBody>

        /**
         * Paths with a leading slash, like the bounding-box one above, resolve from the host root
         * and drop any path in the base URL. Relative paths like this one are appended to that
         * path, so the two forms only agree when the base URL has no path. The reply stays an
         * untyped Gson JsonObject, so callers read its fields by name.
         */
        @POST("v1/xpoint/byid")
        fun getPointById(@Body requestBody: RequestBody): Single<JsonObject>

    /*
        ++++++++++++++++++++++++++++++++++++++++ FRIENDS ++++++++++++++++++++++++++++++++++++++++
     */

    @Headers("Authorization: ")
    @POST("v1/invite/addfriend")
    fun inviteFriend(@Body  requestBody: RequestBody): Single<FriendInvitation>

    /**
     * Unlike the invitation calls around it, this lookup declares no Authorization header of its
     * own.
     */
    @POST("v1/invite/get")
    fun getInvitation(@Body requestBody: RequestBody): Single<InvitationInfo>

    @Headers("Authorization: ")
    @POST("v1/invite/delete")
    fun deleteInvitation(@Body requestBody: RequestBody): Single<Status>

    @HTTP(hasBody = true, method = "POST", path = "/v1/user/unfriend")
    @Headers("Authorization: ")
    fun unfriendUser(@Body requestBody: RequestBody): Single<Void>

    @Headers("Authorization: ")
    @POST("v1/invite/add")
    fun createInvitation(@Body  requestBody: RequestBody): Single<FriendInvitation>

    @Headers("Authorization: ")
    @POST("v1/invite/friendrequests")
    fun getFriendRequests(@Body  requestBody: RequestBody): Single<FriendRequests>

    @Headers("Authorization: ")
    @POST("v1/invite/friendrequestssent")
    fun getSentFriendRequests(@Body  requestBody: RequestBody): Single<FriendRequests>

    /**
     * This endpoint is also declared as acceptFriend. This Single decodes the reply into Status
     * and reports a non-2xx status as an HttpException through onError.
     */
    @Headers("Authorization: ")
    @POST("v1/invite/acceptfriend")
    fun acceptFriendRequest(@Body requestBody: RequestBody):  Single<Status>

    /**
     * The suspend form returns the raw Response, so a non-2xx status does not throw. Callers must
     * check isSuccessful or code() before reading the body. Only failures such as a lost
     * connection throw.
     */
    @Headers("Authorization: ")
    @POST("v1/invite/acceptfriend")
    suspend fun acceptFriend(@Body requestBody: RequestBody):  Response<ResponseBody>

    /**
     * Cancelling sends the request to the rejectfriend endpoint and decodes Status in the same way
     * as acceptFriendRequest.
     */
    @Headers("Authorization: ")
    @POST("v1/invite/rejectfriend")
    fun cancelFriendRequest(@Body  requestBody: RequestBody):  Single<Status>

    @Headers("Authorization: ")
    @POST("v1/business/claim")
    fun claimBusiness(@Body  requestBody: RequestBody):  Single<Void>

    /*
            ++++++++++++++++++++++++++++++++++++++++ CONTACTS ++++++++++++++++++++++++++++++++++++++++
             */
    @POST("v1/user/contacts")
    fun getContacts2(
            @Header("Authorization") accessToken: String,
            @Body requestBody: RequestBody
    ): Call<List<Contact>>

    /**
     * The contacts kept on the server for the owner of the token, with no filter. The Call runs
     * only on execute or enqueue, and only once.
     */
    @POST("v1/user/contacts")
    fun getContactsOverCall(@Header("Authorization") accessToken: String): Call<List<Contact>>

    /**
     * Nothing is sent until the Single is subscribed, and each new subscription sends the request
     * again.
     */
    @Headers("Authorization: ")
    @POST("v1/user/updatecontacts")
    fun updateContactsOverSingle(
            @Body requestBody: RequestBody
    ):  Single<List<User>>

    /**
     * The suspend twin of updateContactsOverSingle returns the list directly and throws
     * HttpException on a non-2xx status, so callers need try/catch rather than an onError handler.
     */
    @Headers("Authorization: ")
    @POST("v1/user/updatecontacts")
    suspend fun updateContacts(
            @Body requestBody: RequestBody
    ): List<User>


    /**
     * This decodes the updatecontacts reply as Contact, whereas updateContactsOverCall and the
     * other variants decode it as User.
     */
    @POST("v1/user/updatecontacts")
    fun updateContactsOverCall2(
            @Header("Authorization") accessToken: String,
            @Body requestBody: RequestBody
    ): Call<List<Contact>>

    /**
     * Same endpoint with the token as an argument and the reply decoded as User, as in
     * updateContactsOverSingle; the Call runs only on execute or enqueue, and only once.
     */
    @POST("v1/user/updatecontacts")
    fun updateContactsOverCall(
            @Header("Authorization") accessToken: String,
            @Body requestBody: RequestBody
    ): Call<List<User>>

    /*
        ++++++++++++++++++++++++++++++++++++++++ USER ++++++++++++++++++++++++++++++++++++++++
     */

    @POST("v1/user/byid")
    fun getUserById(@Body  requestBody: RequestBody): Single<User>

    /**
     * The suspend twin of getUserById returns the User directly and throws HttpException on a
     * non-2xx status instead of signalling onError.
     */
    @POST("v1/user/byid")
    suspend fun requestUserById(@Body requestBody: RequestBody): User


    /**
     * Callers may leave out the body. Kotlin then evaluates RequestUtils.jsonBody() at each such
     * call, so every request gets its own body.
     */
    @Headers("Authorization: ")
    @POST("v1/user/mydata")
    fun getUserDataOverSingle(@Body requestBody: RequestBody =  RequestUtils.jsonBody()): Single<User>

    /**
     * Uses the same endpoint and default body as getUserDataOverSingle, but throws on a non-2xx
     * status instead of reporting it through onError.
     */
    @Headers("Authorization: ")
    @POST("v1/user/mydata")
    suspend fun getUserData(@Body requestBody: RequestBody =  RequestUtils.jsonBody()): User

    @POST("v1/user/byname")
    fun getUserByNameOverSingle(@Body requestBody: RequestBody): Single<User>


    /**
     * Of the three byname variants, only this one carries a token supplied by the caller.
     * getUserByNameOverSingle and getUser declare no Authorization header.
     */
    @POST("v1/user/byname")
    fun getUserByNameOverCall(
            @Header("Authorization") accessToken: String,
            @Body requestBody: RequestBody
    ): Call<User>


    @POST("v1/user/byname")
    suspend fun getUser(@Body  requestBody: RequestBody): User


    /**
     * Retrofit appends the argument after the fixed max=20, so usernameSuggestions("ann") requests
     * v1/user/autocomplete?max=20&query=ann, with the value URL-encoded.
     */
    @GET("v1/user/autocomplete?max=20")
    fun usernameSuggestions(@Query("query") query: String): Single<List<Suggestion>>

    @HTTP(hasBody = true, method = "POST", path = "/v1/user/deleteavatar")
    @Headers("Authorization: ")
    fun deleteProfileImage(@Body  requestBody: RequestBody): Single<Void>

    @Headers("Authorization: ")
    @Multipart
    @POST("/v1/user/uploadavatar")
    fun uploadProfileImage(@Part requestPart: MultipartBody.Part?): Single<ResponseBody>

    /*
        ++++++++++++++++++++++++++++++++++++++++ REFERRAL ++++++++++++++++++++++++++++++++++++++++
     */

    @POST("/v1/user/referees")
    @Headers("Authorization: ")
    fun myReferees(@Body requestBody: RequestBody): Single<ArrayList<Referee>>

    @POST("/v1/user/referrers")
    @Headers("Authorization: ")
    fun myReferrers(@Body requestBody: RequestBody): Single<List<Referrer>>

    /*
        ++++++++++++++++++++++++++++++++++++++++ BUSINESSES ++++++++++++++++++++++++++++++++++++++++
     */


    @POST("v1/business/edit/step1_basicdetails_v2")
    fun editBusinessStepOne(@Header("Authorization") accessToken: String, @Body  requestBody: RequestBody):  Single<ResponseBody>

    /**
     * Each business edit step has its own endpoint, takes the token on every call and returns the
     * raw ResponseBody. The caller parses the reply and must close the body.
     */
    @POST("v1/business/edit/step2_address")
    fun editBusinessStepTwo(@Header("Authorization") accessToken: String, @Body  requestBody: RequestBody):  Single<ResponseBody>

    @POST("v1/business/edit/step3_advanceddetails")
    fun editBusinessStepThree(@Header("Authorization") accessToken: String, @Body  requestBody: RequestBody):  Single<ResponseBody>

    @POST("v1/business/edit/step4_photos")
    fun editBusinessStepFour(@Header("Authorization") accessToken: String, @Body  requestBody: RequestBody):  Single<ResponseBody>

    @POST("v1/business/edit/step5_appdetails/v2")
    fun editBusinessStepFive(@Header("Authorization") accessToken: String, @Body  requestBody: RequestBody):  Single<ResponseBody>

    @POST("v1/business/edit/step_contacts")
    fun editBusinessStepContacts(@Header("Authorization") accessToken: String, @Body  requestBody: RequestBody):  Single<ResponseBody>

    @Headers("Authorization: ")
    @POST("v1/business/edit/deleteapk")
    fun editBusinessStepFiveDeleteApk(@Body  requestBody: RequestBody):  Single<ResponseBody>

    /**
     * The sixth step in this interface's naming goes to step_xsites. It uses the same token and
     * raw-reply pattern as the other steps.
     */
    @POST("v1/business/edit/step_xsites")
    fun editBusinessStepSix(@Header("Authorization") accessToken: String, @Body  requestBody: RequestBody):  Single<ResponseBody>

    /*
        ++++++++++++++++++++++++++++++++++++++++ VIRTUAL STORES ++++++++++++++++++++++++++++++++++++++++
     */


    @POST("v1/virtualstore/edit/step1_basicdetails")
    fun editVirtualStoreStepOne(@Header("Authorization") accessToken: String, @Body  requestBody: RequestBody):  Single<ResponseBody>

    /**
     * Incidents and help requests each have two ways to save: step endpoints that take the token
     * per call and return a raw ResponseBody, and a save_direct endpoint with a fixed header that
     * returns decoded XPointDetails.
     */
    @POST("v1/incident/edit/step1_basicdetails_address")
    fun saveIncidentStep1(@Header("Authorization") authorization: String, @Body  requestBody: RequestBody):  Single<ResponseBody>

    @POST("v1/incident/edit/step2_photos")
    fun saveIncidentStep2(@Header("Authorization") authorization: String, @Body  requestBody: RequestBody):  Single<ResponseBody>

    @Headers("Authorization: ")
    @POST("v1/incident/save_direct")
    fun saveIncident(@Body  requestBody: RequestBody):  Single<XPointDetails>

    @Headers("Authorization: ")
    @POST("v1/virtualstore/save_direct")
    fun saveVirtualStore(@Body  requestBody: RequestBody):  Single<XPointDetails>

    /**
     * Businesses and virtual stores have save_direct endpoints of the same shape, each decoding
     * XPointDetails.
     */
    @Headers("Authorization: ")
    @POST("v1/business/save_direct")
    fun saveBusiness(@Body  requestBody: RequestBody):  Single<XPointDetails>

    @Headers("Authorization: ")
    @POST("v1/helprequest/save_direct")
    fun saveHelpRequest(@Body  requestBody: RequestBody):  Single<XPointDetails>

    @POST("v1/helprequest/edit/step1_basicdetails_address")
    fun saveHelpRequestStep1(@Header("Authorization") authorization: String, @Body  requestBody: RequestBody):  Single<ResponseBody>

    @POST("v1/helprequest/edit/step2_photos")
    fun saveHelpRequestStep2(@Header("Authorization") authorization: String, @Body  requestBody: RequestBody):  Single<ResponseBody>

    /**
     * Retrofit's RxJava adapter makes this Observable emit the one decoded reply and then
     * complete. Each subscription sends the request again.
     */
    @Headers("Authorization: ")
    @POST("v1/xpoint/iconsult")
    fun loadConsultBusinesses(@Body  requestBody: RequestBody):  Observable<XBusinessAboutPage>

    /**
     * This takes the same body shape as loadConsultBusinesses but returns the reply as a raw
     * ResponseBody, which the caller reads and closes.
     */
    @Headers("Authorization: ")
    @POST("v1/xpoint/iconsult_existsrange")
    fun getBusinessExistsRange(@Body  requestBody: RequestBody):  Observable<ResponseBody>

    /*
            ++++++++++++++++++++++++++++++++++++++++ APPLICATIONS ++++++++++++++++++++++++++++++++++++++++
             */

    @POST("/v1/app/isuptodate")
    suspend fun requestLastVersion(@Body  requestBody: RequestBody): LastVersion

    /**
     * requestXPoint shares v1/app/get with getXPointDetails. This suspend form returns the raw
     * body for the caller to parse and close, and throws HttpException on a non-2xx status.
     */
    @POST("v1/app/get")
    suspend fun requestXPoint(@Body requestBody: RequestBody): ResponseBody

    @POST("v1/app/get")
    fun getXPointDetails(@Body  requestBody: RequestBody):  Single<XPointDetails>

    /**
     *
     * **Purpose**:
     *  Searches the applications within a defined search region
     *
     */
    @POST("v1/app/searchftmap_v3")
    fun searchApplicationByArea(@Body  requestBody: RequestBody): Single<SearchResult>


    @Headers("Authorization: ")
    @POST("v1/accountbalance/get")
    fun getBalance(): Single<Balance>

    /*
        ++++++++++++++++++++++++++++++++++++++++ TRANSACTIONS ++++++++++++++++++++++++++++++++++++++++
     */

    @Headers("Authorization: ")
    @POST("v1/uploadfunds/fromnewcard")
    fun uploadFundsNewCard(@Body  requestBody: RequestBody):  Single<Transaction>


    /*
        ++++++++++++++++++++++++++++++++++++++++ EVENTS ++++++++++++++++++++++++++++++++++++++++
     */

    @POST("v1/post/list")
    fun loadPosts(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<List<PointPost>>

    @Headers("Authorization: ")
    @POST("v1/post/insert/multipartform")
    fun postPost(@Body  body: RequestBody): Single<PointPost>

    @Headers("Authorization: ")
    @POST("v1/post/update/multipartform")
    fun updatePost(@Body  body: RequestBody): Single<PointPost>

    /**
     * Creating and updating an event go through one endpoint, which decodes EventDetailsCorrect
     * like getEvent.
     */
    @Headers("Authorization: ")
    @POST("v1/event/addorupdate_v2")
    fun createEvent(@Body  requestBody: RequestBody): Single<EventDetailsCorrect>



    /**
     *
     * @param type = path segment selecting which list of events is loaded
     */
    @POST("v1/event/{type}")
    fun getEventsByParent(@Path("type") type: String, @Body requestBody: RequestBody): Single<EventListDetails>

    @POST("v1/event/get")
    fun getEvent(@Body requestBody: RequestBody): Single<EventDetailsCorrect>


    /**
     * This shares v1/event/get with getEvent. There a non-2xx status arrives through onError,
     * while this suspend form throws HttpException.
     */
    @POST("v1/event/get")
    suspend fun requestEvent(@Body requestBody: RequestBody): EventDetailsCorrect


    /**
     *
     * **Purpose**:
     * Gets the local time of a event based on the time zone of its coordinates
     *
     * @param requestBody carries the coordinates and the UTC date time of the event
     */
    @POST("v1/util/coordsandutcdatetimetolocaldatetime")
    fun getLocalTimeFromLocation(@Body  requestBody: RequestBody):  Single<ResponseSimpleStr>

    /**
     *
     * **Purpose**:
     * Gets additional info of the events owned by the user, paged
     */
    @POST("v1/event/locationsownedbyuserpaged")
    fun loadEventsAdditionalInfo(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<List<EventAdditionalInfo>>

    /**
     *
     * **Purpose**:
     * Gets basic info of the events owned by the user, paged
     */
    @POST("v1/event/ownedbyuserpaged")
    fun loadEventsBasicInfo(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<List<EventDetailsCorrect>>



    /*
        ++++++++++++++++++++++++++++++++++++++++ XPOINTS ++++++++++++++++++++++++++++++++++++++++
     */

    @POST("v1/user/xpoints")
    fun loadXPoints(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<List<XPoint>>

    /**
     * This posts to the same path as loadEventsAdditionalInfo, but decodes the reply into
     * XpointResponse rather than a list of EventAdditionalInfo.
     */
    @POST("v1/event/locationsownedbyuserpaged")
    fun getUserLocations(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<XpointResponse>



    /**
     * loadXPoints, loadXPointsOnly, loadIncidents and loadHelpRequests share one signature and one
     * reply type. They differ only in path, so the endpoint, not the body, decides which points
     * are listed.
     */
    @POST("v1/user/businessesandpois")
    fun loadXPointsOnly(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody):
            Single<List<XPoint>>

    //++++++++++++++++++++++++++++++++++++++++ INCIDENTS ++++++++++++++++++++++++++++++++++++++++

    @POST("v1/user/incidents")
    fun loadIncidents(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<List<XPoint>>

    //++++++++++++++++++++++++++++++++++++++++ HELPREQUEST ++++++++++++++++++++++++++++++++++++++++

    @POST("v1/user/helprequests")
    fun loadHelpRequests(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<List<XPoint>>

    @HTTP(hasBody = true, method = "DELETE", path = "v1/xpoint/delete")
    @Headers("Authorization: ")
    fun deletePoint(@Body requestBody: RequestBody): Single<ResponseBody>

    /**
     * This uses the same DELETE-with-body form, but the token comes in as an argument instead of a
     * fixed header.
     */
    @HTTP(hasBody = true, method = "DELETE", path = "v1/post/delete")
    fun deletePost(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<ResponseBody>

    @HTTP(hasBody = true, method = "DELETE", path = "v1/event/delete")
    @Headers("Authorization: ")
    fun deleteEvent(@Body requestBody: RequestBody): Single<ResponseBody>


    /**
     * Replies and reviews each have a new and an edit endpoint with the same body type. Replies
     * decode ReplyResult and reviews decode ReviewSent.
     */
    @Headers("Authorization: ")
    @POST("v1/reply/new")
    fun postReply(@Body requestBody: RequestBody): Single<ReplyResult>

    @POST("v1/reply/edit")
    @Headers("Authorization: ")
    fun editReply(@Body requestBody: RequestBody): Single<ReplyResult>


    @Headers("Authorization: ")
    @POST("v1/rev/new")
    fun postReview(@Body requestBody: RequestBody): Single<ReviewSent>

    @Headers("Authorization: ")
    @POST("v1/rev/edit")
    fun editReview(@Body requestBody: RequestBody): Single<ReviewSent>

    @POST("v1/rev/addremoveupvote")
    fun toggleUpvote(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody):  Single<ResponseBody>

    @Headers("Authorization: ")
    @POST("v1/rev/list")
    fun getReviewList(@Body requestBody: RequestBody): Single<ReviewResponse>

    /**
     * This shares v1/rev/list and ReviewResponse with getReviewList, but declares no Authorization
     * header.
     */
    @POST("v1/rev/list")
    fun getReviewListAnon(@Body requestBody: RequestBody): Single<ReviewResponse>

    /**
     * Reviews and replies are deleted with POST, with the token passed per call, unlike the
     * DELETE-with-body form used for points, posts and events.
     */
    @POST("v1/rev/delete")
    fun deleteReview(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<ResponseBody>

    @POST("v1/reply/delete")
    fun deleteReply(@Header("Authorization") accessToken: String, @Body requestBody: RequestBody): Single<ResponseBody>

    @POST("v1/app/idavalable")
    fun checkUniqueIdAvailable(@Body requestBody: RequestBody): Single<String>

    /**
     * Wrapping the body in Response keeps non-2xx replies on the success path. The Single emits
     * the Response with its code and errorBody, and errors only on failures such as a lost
     * connection.
     */
    @Headers("Authorization: ")
    @POST("v1/xpoints/setconsultant")
    fun consult(@Body requestBody: RequestBody): Single<Response<ResponseBody>>

    /**
     * Uses the same Response wrapping as consult, so the caller checks the status code itself.
     */
    @Headers("Authorization: ")
    @POST("v1/xpoints/clearconsultant")
    fun stopConsulting(@Body requestBody: RequestBody): Single<Response<ResponseBody>>


    /**
     * The reply is decoded into an Array rather than a List.
     */
    @POST("v1/app/searchsuggestions")
    fun businessSuggestions(@Body requestBody: RequestBody ):Single<Array<BusinessSuggestion>>


    @POST("v1/log/device")
    fun sendLogAsync(
        @Body requestBody: RequestBody
    ) : Single<ResponseBody>

    /**
     * Uses the same optional default body as getUserDataOverSingle, and declares no Authorization
     * header.
     */
    @POST("v1/util/reseller/current")
    fun utilCurrentReseller(
        @Body requestBody: RequestBody =  RequestUtils.jsonBody()
    ) : Single<ResellerData>


    /**
     * The suspend twin of sendLogAsync returns the Response, so a non-2xx status does not throw.
     * sendLogAsync's Single reports that status through onError instead.
     */
    @POST("v1/log/device")
    suspend fun sendLog(
        @Body requestBody: RequestBody
    ) : Response<ResponseBody>




}
