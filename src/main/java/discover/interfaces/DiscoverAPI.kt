/*
 * Retrofit endpoints for discovery data, each a POST with a raw request body. feed returns an
 * RxJava Single; the other three are suspend functions and must be called from a coroutine.
 */
package discover.interfaces

import discover.models.City
import discover.models.DiscoverList
import discover.models.ExploreList
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface DiscoverAPI {
    @POST("v1/discover/cityfeed")
    fun feed(@Body requestBody: RequestBody): Single<DiscoverList>

    @POST("v1/locations/all")
    suspend fun  cities(@Body requestBody: RequestBody): List<City>

    @POST("v1/explore_v2")
    suspend fun exploreFeed(@Body requestBody: RequestBody): ExploreList

    @POST("v1/map/closestn")
    suspend fun near(@Body requestBody: RequestBody): List<City>
}
