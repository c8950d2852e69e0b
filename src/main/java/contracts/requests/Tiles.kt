package contracts.requests

import entities.data.map.GeoCodeResponse2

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
}
