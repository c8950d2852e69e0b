/*
 * Holds one discover entry parsed by Gson, which maps utcwhen, xpoint, evt, post and meonmap to
 * fields; the four detail objects are nullable, so any of them may be absent.
 */
package discover.models

import com.google.gson.annotations.SerializedName
import entities.data.applications.EventDetailsCorrect
import entities.data.applications.PointPost
import eltavex.models.MeOnMapM
import zenrolor.models.XPointDetails

data class Discover(
    var id :String,
    val type : String,
    @SerializedName("utcwhen") val whenDate :String,
    @SerializedName("xpoint") val xPoint: XPointDetails?,
    @SerializedName("evt") val event: EventDetailsCorrect?,
    @SerializedName("post") val post: PointPost?,
    @SerializedName("meonmap") val meOnMap: MeOnMapM?

)
