/*
 * Configures the shared points screen for incidents. Points come from the incident endpoint with
 * the "appnettoken " token prefix. Each sub-type key is looked up in a bundled JSON list for a
 * display name, and each icon comes from the point's type and sub-type. Only rows whose business
 * type equals the incident category string are kept.
 */
package points

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import contracts.requests.MyArea
import entities.ResourceType
import entities.data.applications.XHolder
import entities.data.map.XPoint
import extensions.getResIdIconByXPointType
import io.reactivex.Single
import java.io.InputStream
import net.talrolor.xmap.R
import okhttp3.RequestBody
import zenrolor.enums.XPointCategory

class IncidentFragment : XPointsFragment() {
    override fun filterByType(list: List<XHolder>): List<XHolder> {
        // This is an exact string match on the raw business type, so any other value, including
        // null, is filtered out.
        return list.filter { it.xPoint.businessType == XPointCategory.INCIDENT.str }
    }

    override val emptyDataSourceResId: Int
        get() = R.string.no_incidents

    override val loadingResId: Int
        get() = R.string.getting_x_points

    override fun getSingleLoadDataSource(
        accessToken: String,
        requestBody: RequestBody,
        repo: MyArea
    ): Single<List<XHolder>> {
        return repo.loadIncidents(
            "appnettoken $accessToken",
            requestBody
        ).map(::map)
    }

    override fun map(xPoints: List<XPoint>): List<XHolder> {
        var incidentsTypes = mutableListOf<ResourceType>()
        try {
            // A read or parse failure is only printed, which leaves an empty lookup list, so every
            // row shows its raw sub-type or "Other".
            val inputStream: InputStream = resources.openRawResource(R.raw.incident_types)
            val json = inputStream.bufferedReader().use { it.readText() }
            val listType = object : TypeToken<List<ResourceType>>() {}.type
            // The JSON is parsed again on every map call.
            incidentsTypes = Gson().fromJson<MutableList<ResourceType>>(json, listType)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val xPointRows = arrayListOf<XHolder>()
        xPoints.forEach {
            // Display name for the sub-type key, else the raw key, else "Other"
            val type = incidentsTypes.firstOrNull { idt ->
                idt.key == it.subTypeFromServer
            }?.value ?: (if (it.subTypeFromServer.isNullOrEmpty()) "Other" else it.subTypeFromServer)

            val resIcon: Int = getIconFromType(it)
            val row = XHolder(it.title, type, resIcon, it)
            xPointRows.add(row)
        }
        return xPointRows
    }

    override fun getIconFromType(xPoint: XPoint): Int {
        // This passes the incident drawable resource, and requireContext throws if the fragment is
        // no longer attached.
        return requireContext().getResIdIconByXPointType(
            xPoint.businessType,
            xPoint.subTypeFromServer,
            R.drawable.incident_custom
        )
    }

    override fun getTitle(): String = "My Incidents"

    override fun showDivider(): Boolean {
        return true
    }

    override val searchHintResId: Int
        get() = R.string.search_hint_incidents
}
