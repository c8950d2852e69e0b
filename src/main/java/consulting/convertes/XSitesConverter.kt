/*
 * A standalone Room converter pair that stores XSites as Gson JSON text, working the same way as
 * the XSites pair in Converters.
 */
package consulting.convertes

import androidx.room.TypeConverter
import com.google.gson.GsonBuilder
import zenrolor.models.XSites

class XSitesConverter {
    @TypeConverter
    fun toXSites(xSites: XSites?): String? {
         return GsonBuilder().create().toJson(xSites, XSites::class.java)
    }

    @TypeConverter
    fun fromXSites(xsites: String): XSites? {
         return GsonBuilder().create().fromJson(xsites, XSites::class.java)
    }


}
