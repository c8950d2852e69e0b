/*
 * Room type converters that store composite fields as JSON text through Gson, and two enums by
 * their value codes. Each object or list type has a to/from pair that must stay inverse, because
 * Room writes a column with one and reads it back with the other. Every call builds a fresh Gson
 * instance, so no state is shared between calls. List types go through TypeToken so Gson keeps the
 * element type. The plan enums skip JSON and store the constant's value field directly: a String
 * for PlanIdentifier and an Int for PlanStatus.
 */
package consulting.convertes

import androidx.room.TypeConverter
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import entities.data.applications.BusinessContact
import entities.data.applications.DateIntervals
import entities.data.applications.EventListDetails
import entities.data.applications.RatingBreakdown
import entities.data.applications.XSite
import subscriptions.PlanIdentifier
import subscriptions.PlanStatus
import zenrolor.models.XPointAddress
import zenrolor.models.XPointMeta
import zenrolor.models.XSites

class Converters {
    @TypeConverter
    fun toRatingBreakdown(ratingBreakdown: RatingBreakdown?): String {
        // Gson writes a null argument as the text "null", so this never returns null, and reading
        // "null" back yields null again.
        return GsonBuilder().create().toJson(ratingBreakdown, RatingBreakdown::class.java)
    }

    @TypeConverter
    fun fromRatingBreakdown(ratingBreakdown: String?): RatingBreakdown? {
        // Gson returns null when the input string itself is null.
        return GsonBuilder().create().fromJson(ratingBreakdown, RatingBreakdown::class.java)
    }

    @TypeConverter
    fun toScreens(screens: List<String?>?): String? {
        // The anonymous TypeToken subclass captures the full generic type; passing
        // List::class.java instead would lose the element type on the read side.
        val type = object : TypeToken<List<String?>?>() {}.type
        return GsonBuilder().create().toJson(screens, type)
    }

    @TypeConverter
    fun fromScreens(screens: String?): List<String?>? {
        val type = object : TypeToken<List<String?>?>() {}.type
        return GsonBuilder().create().fromJson(screens, type)
    }

    @TypeConverter
    fun toContacts(contacts: List<BusinessContact?>?): String? {
        val type = object : TypeToken<List<BusinessContact?>?>() {}.type
        return GsonBuilder().create().toJson(contacts, type)
    }

    @TypeConverter
    fun fromContacts(contacts: String?): List<BusinessContact?>? {
        val type = object : TypeToken<List<BusinessContact?>?>() {}.type
        return GsonBuilder().create().fromJson(contacts, type)
    }

    @TypeConverter
    fun toXSite(xSite: XSite?): String? {
        return GsonBuilder().create().toJson(xSite, XSite::class.java)
    }

    @TypeConverter
    fun fromXSite(xSite: String?): XSite? {
        return GsonBuilder().create().fromJson(xSite, XSite::class.java)
    }

    @TypeConverter
    fun toXPointMeta(xPointMeta: XPointMeta?): String? {
        return GsonBuilder().create().toJson(xPointMeta, XPointMeta::class.java)
    }

    @TypeConverter
    fun fromXPointMeta(xPointMeta: String?): XPointMeta? {
        return GsonBuilder().create().fromJson(xPointMeta, XPointMeta::class.java)
    }

    @TypeConverter
    fun toXPointAddress(xPointAddress: XPointAddress?): String? {
        return GsonBuilder().create().toJson(xPointAddress, XPointAddress::class.java)
    }

    @TypeConverter
    fun fromXPointAddress(xPointAddress: String?): XPointAddress? {
        return GsonBuilder().create().fromJson(xPointAddress, XPointAddress::class.java)
    }

    @TypeConverter
    fun toLocalIntervals(localIntervals: ArrayList<DateIntervals?>?): String? {
        // The same pattern with ArrayList lets fromLocalIntervals hand back the concrete ArrayList
        // its signature promises.
        val type = object : TypeToken<ArrayList<DateIntervals?>?>() {}.type
        return GsonBuilder().create().toJson(localIntervals, type)
    }

    @TypeConverter
    fun fromLocalIntervals(localIntervals: String?): ArrayList<DateIntervals?>? {
        val type = object : TypeToken<ArrayList<DateIntervals?>?>() {}.type
        return GsonBuilder().create().fromJson(localIntervals, type)
    }

    @TypeConverter
    fun toEventListDetails(eventListDetails: EventListDetails?): String? {
        return GsonBuilder().create().toJson(eventListDetails, EventListDetails::class.java)
    }

    @TypeConverter
    fun fromEventListDetails(eventListDetails: String?): EventListDetails? {
        return GsonBuilder().create().fromJson(eventListDetails, EventListDetails::class.java)
    }

    @TypeConverter
    fun toXSites(xSites: XSites?): String? {
        return GsonBuilder().create().toJson(xSites, XSites::class.java)
    }

    @TypeConverter
    fun fromXSites(xsites: String): XSites? {
        return GsonBuilder().create().fromJson(xsites, XSites::class.java)
    }

    @TypeConverter
    fun toPlanIdentifier(planIdentifier: PlanIdentifier?): String? {
        // Stores the enum's value string, and a null plan is stored as null.
        return planIdentifier?.value
    }

    @TypeConverter
    fun fromPlanIdentifier(planIdentifier: String?): PlanIdentifier? {
        // Linear scan over the constants: a stored string that matches no constant's value reads
        // back as null rather than throwing.
        return PlanIdentifier.values().firstOrNull { it.value == planIdentifier }
    }

    @TypeConverter
    fun toPlanStatus(planStatus: PlanStatus?): Int? {
        // Stored as an integer column holding the status's value.
        return planStatus?.value
    }

    @TypeConverter
    fun fromPlanStatus(planStatus: Int?): PlanStatus? {
        // An integer that matches no constant's value reads back as null.
        return PlanStatus.values().firstOrNull { it.value == planStatus }
    }
}
