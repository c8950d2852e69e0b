/*
 * Turns a point's type and subtype into a drawable id by building a resource name and looking it
 * up by name at runtime, with fallbacks that end at a default icon. It also gives web views a
 * fresh configuration context on API 21–22, and checks whether any location provider is on.
 */
package extensions

import android.content.Context
import android.content.res.Configuration
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat
import discover.MeOnMapOldVersion32
import java.util.Locale
import net.talrolor.xmap.R
import zenrolor.enums.XPointCategory

fun Context.getResIdIconByXPointType(type: String?, subType: String?, defaultId: Int? = null): Int {
    if (type == null)
        return defaultId ?: R.drawable.icon_business
    var subTypeStr = ""
    if (subType != null)
        subTypeStr = subType.toLowerCase(Locale.ROOT)

    var typeStr = type.replace("-", "_") //technology-services
    val isCustom = type == XPointCategory.ELTAVEX.str
            || type == XPointCategory.HELP_REQUEST.str
            || type == XPointCategory.EVENT.str
            || type == XPointCategory.INCIDENT.str
            || type == XPointCategory.VIRTUAL_STORE.str

    if (type == XPointCategory.ELTAVEX.str) {
        // Subtypes in that array use a separate icon name ending in _old_version_code_32.
        if (MeOnMapOldVersion32().array.contains(subTypeStr))
            subTypeStr += "_old_version_code_32"
        typeStr = "type_eltavex"
    }
    if (type == XPointCategory.VIRTUAL_STORE.str)
        typeStr = "type_virtual_store"

    // Examples: "system" gives type_custom; a plain type "technology-services" gives
    // type_technology_services; an ELTAVEX point with subtype "Shop" gives type_eltavex_shop.
    val typeName = if (type == "system") "type_custom"
    else if (isCustom) "${typeStr}_$subTypeStr"
    else "type_$typeStr"

    var resId = resources.getIdentifier(typeName, "drawable", packageName)

    // getIdentifier returns 0 when no drawable has that name, so custom types next try the type's
    // _custom drawable, such as type_eltavex_custom, before the default.
    if (resId == 0 && isCustom) {
        resId = resources.getIdentifier("${typeStr}_custom", "drawable", packageName)
    }

    return if (resId == 0) defaultId ?: R.drawable.icon_business
    else resId
}

/**
 * The same look-up for callers that pass the context as the first argument.
 */
@JvmName("resIdIconByXPointTypeOf")
fun getResIdIconByXPointType(context: Context, xPointType: String?, eventType: String?, default: Int? = null): Int =
    context.getResIdIconByXPointType(xPointType, eventType, default)

fun Context.getLollipopFixWebView(): Context {
        //use this for webView on API 21-22
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) createConfigurationContext(Configuration()) else this
    }

/**
 * A missing location service counts as disabled, and either GPS or network being on is enough.
 */
val Context.isLocationProviderEnabled: Boolean
    get() {
        val locManager = ContextCompat.getSystemService(this, LocationManager::class.java)
        val gpsEnabled = locManager?.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val networkEnabled = locManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return gpsEnabled == true || networkEnabled == true
    }
