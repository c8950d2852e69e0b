/*
 * Refills the fragment from edited details, then reports the action_on_x_point_edited action
 * carrying an XPoint built from them.
 */
package zenrolor.fragments.xpoint_details

import android.os.Bundle

import entities.data.map.XPoint

import zenrolor.models.XPointDetails

internal class XPointDetailsBaseEditedDetailsLoaded(private val base: XPointDetailsBase) : Function1<XPointDetails, Unit> {
    override fun invoke(details: XPointDetails) {
        base.fillXPointDetails(details)
        // Only the id, position, title, tag line, type and hot flag come from here; the rest is
        // null or empty.
        val point = XPoint(base.applicationId, details.lat, details.lon, details.title, details.tagLine, details.businessType, null, null, "", "", details.isHotPoint, null, null, null)
        val bundle = Bundle()
        bundle.putParcelable("key_x_point_details", point)
        base.onActionHappened("action_on_x_point_edited", bundle)
    }
}
