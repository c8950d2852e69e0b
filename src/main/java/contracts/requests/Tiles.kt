package contracts.requests

import entities.data.map.GeoCodeResponse2
import entities.data.map.GeocodeResponse

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Query

interface Tiles {

    /**
     * The features nearest to the point, nearest first; an empty list when nothing is found.
     */
    @GET("v1/reverse")
    fun reverseGeoCoding(@Query("point.lat") lat: Double,
                         @Query("point.lon") lon: Double): Single<GeoCodeResponse2>

    /**
     * The places whose name or address matches the text, best match first.
     */
    @GET("v1/search")
    fun search(@Query("text") text: String): Single<GeocodeResponse>
}
