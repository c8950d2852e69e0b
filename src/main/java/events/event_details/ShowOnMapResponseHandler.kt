/*
 * Shows the location described by a JSON response on the map via base.showLocationOnMap, passing
 * half through unchanged. Responses without a "type" field are ignored.
 */
package events.event_details

import com.google.gson.JsonObject

import eltavex.repository.MeOnMapRepository

import zenrolor.enums.XPointCategory

internal class ShowOnMapResponseHandler(
    private val base: EventDetailsBase,
    private val half: Boolean
) : Function1<JsonObject, Unit> {
    override operator fun invoke(responseJSON: JsonObject) {
        if (responseJSON.has("type")) {
            val typeObject = responseJSON.get("type")
            // An ELTAVEX type is parsed by MeOnMapRepository and passes its subtype. Any other
            // type goes through base.didResponseXPoint and uses the title as the name. A null
            // parse result shows nothing.
            if (typeObject.asString == XPointCategory.ELTAVEX.str) {
                MeOnMapRepository.meOnMapFromJSON(responseJSON.get("data").asJsonObject)?.let { meOnMap ->
                    base.showLocationOnMap(
                        meOnMap.lat, meOnMap.lon, meOnMap.id, meOnMap.businessType, meOnMap.name,
                        half, meOnMap.subtype
                    )
                }
            } else {
                base.didResponseXPoint(responseJSON.get("data").asJsonObject)?.let { xPoint ->
                    base.showLocationOnMap(
                        xPoint.lat,
                        xPoint.lon,
                        xPoint.id,
                        xPoint.businessType,
                        xPoint.title,
                        half
                    )
                }
            }
        }
    }
}
