/*
 * Configures the shared points screen for help requests. It also shows an add button that opens
 * help request creation for a signed-in user, or sign-in otherwise, each under its own request
 * code. Loaded points are turned into rows by looking up each sub-type in a bundled JSON list of
 * display names. Only rows whose business type equals the help request category string are kept,
 * and each row's icon comes from the point's type and sub-type.
 */
package points

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import authentication.signin.AuthenticationActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mapbox.mapboxsdk.geometry.LatLng
import core.MyArea
import entities.ResourceType
import entities.data.applications.XHolder
import entities.data.map.XPoint
import extensions.getResIdIconByXPointType
import io.reactivex.Single
import java.io.InputStream
import net.talrolor.xmap.R
import okhttp3.RequestBody
import zenrolor.activities.CreateHelpRequestActivity
import zenrolor.enums.XPointCategory

class HelpRequestFragment : XPointsFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The add button is in the base layout, and this screen makes it visible; the safe calls
        // keep a missing view or button from throwing.
        val imgAdd = view?.findViewById<AppCompatImageView>(R.id.img_add)
        imgAdd?.visibility = View.VISIBLE
        imgAdd?.setOnClickListener {
            // If the fragment has no context when tapped, the click does nothing.
            context?.let {
                // A signed-out user is sent to authentication under requestCodeAuthorization,
                // while a signed-in user goes to creation under requestCodeCreateXPoint.
                if (MyArea.isAuthenticated()) {
                    val intent = Intent(it, CreateHelpRequestActivity::class.java)
                    // The creation screen gets fixed zero coordinates under key_coordinates.
                    intent.putExtra("key_coordinates", LatLng(0.0, 0.0))
                    startActivityForResult(intent, requestCodeCreateXPoint)
                } else {
                    val intent = Intent(activity, AuthenticationActivity::class.java)
                    startActivityForResult(intent, requestCodeAuthorization)
                }
            }
        }
        return view
    }

    override fun filterByType(list: List<XHolder>): List<XHolder> {
        return list.filter {
            // This compares the raw business type string exactly, with no TypeToXPoint lookup, so
            // a case or spelling difference drops the row.
            it.xPoint.businessType == XPointCategory.HELP_REQUEST.str
        }
    }

    override val emptyDataSourceResId: Int
        get() = R.string.no_help_requests_yet

    override val loadingResId: Int
        get() = R.string.getting_help_requests

    override fun getSingleLoadDataSource(
        accessToken: String,
        requestBody: RequestBody,
        repo: contracts.requests.MyArea
    ): Single<List<XHolder>> {
        // This uses the help request endpoint, not loadXPoints, with the same "appnettoken " token
        // prefix.
        return repo.loadHelpRequests(
            "appnettoken $accessToken",
            requestBody
        ).map(::map)
    }

    override fun map(xPoints: List<XPoint>): List<XHolder> {
        // If the raw resource can't be read or parsed, the stack trace is printed and the list
        // stays empty, so every row falls back to its raw sub-type or "Other".
        var incidentsTypes = mutableListOf<ResourceType>()
        try {
            // The JSON is opened and parsed again on every call to map, which means once for each
            // load.
            val inputStream: InputStream = resources.openRawResource(R.raw.help_request_types)
            val json = inputStream.bufferedReader().use { it.readText() }
            incidentsTypes = Gson().fromJson(json, object : TypeToken<List<ResourceType>>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val xPointRows = arrayListOf<XHolder>()
        xPoints.forEach {
            // Display name for the sub-type key, else the raw key, else "Other"
            val type = incidentsTypes.firstOrNull { idt ->
                idt.key == it.subTypeFromServer
            }?.value ?: (if (it.subTypeFromServer.isNullOrEmpty()) "Other" else it.subTypeFromServer)

            // getIconFromType calls requireContext, which throws IllegalStateException if the
            // mapping runs after the fragment is detached.
            val resIcon: Int = getIconFromType(it)
            val row = XHolder(it.title, type, resIcon, it)
            xPointRows.add(row)
        }
        return xPointRows
    }

    override fun getIconFromType(xPoint: XPoint): Int {
        // This passes the business type, the sub-type and the help request drawable resource.
        return requireContext().getResIdIconByXPointType(
            xPoint.businessType,
            xPoint.subTypeFromServer,
            R.drawable.helprequest_custom
        )
    }

    override fun getTitle(): String = "My Help Requests"

    override fun showDivider(): Boolean {
        return true
    }

    override val searchHintResId: Int
        get() = R.string.search_hint_help_requests
}
