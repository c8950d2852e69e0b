/*
 * Keeps the app's settings and cached state in Android SharedPreferences, with one getter and
 * setter pair for each key. Every value lives in the private store returned by preferences, except
 * the device id, which lives in the separate store returned by preferencesShared. Objects, arrays
 * and maps are written as JSON text with Gson and parsed back on each read, so every get builds
 * new objects, and edits to them persist only once the matching set is called. Setters use
 * apply(), so a later read in the same process sees the new value at once while the disk write
 * finishes in the background.
 */
package utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import consulting.repository.models.XBusinessAboutPage
import core.MyArea
import discover.models.City
import entities.data.applications.BusinessSuggestion
import entities.data.common.User
import net.talrolor.xmap.R

object Preference {

    /**
     * Only these two keys are shared constants; every other key is a string literal repeated in
     * its getter and setter, so both literals must match or the getter reads a key that is never
     * written.
     */
    const val keyUsername = "username"
    const val keyUser = "user"

    /**
     * Each call looks the store up by name, and Android hands back the same instance per name, so
     * renaming the file or changing the mode would open an empty store and every saved value would
     * read as its default.
     */
    fun preferences(context: Context) : SharedPreferences {
        return context.getSharedPreferences(
            "net.talrolor.calldoctors", Context.MODE_PRIVATE)
    }

    /**
     * Only the device id uses this store, so clearing the main store with edit().clear() leaves
     * the device id in place.
     */
    fun preferencesShared(context: Context) : SharedPreferences {
        return context.getSharedPreferences(
            "net.talrolor.calldoctors.shared", Context.MODE_PRIVATE)
    }

    /**
     * The key is the text of a string resource, not a literal, so editing that resource text
     * silently moves the setting to a new key and brings back the default of false.
     */
    fun isHardwareAcceleration(context: Context) =
            preferences(context).getBoolean(context.getString(R.string.hardware_acceleration_preference), false)

    fun setHardwareAcceleration(context: Context, value: Boolean) =
            preferences(context).edit().putBoolean(context.getString(R.string.hardware_acceleration_preference), value).apply()

    /**
     * Unlike the two other codec flags, this one defaults to true, so a fresh install reports it
     * as enabled.
     */
    fun isIntelVP8Encoder(context: Context) =
            preferences(context).getBoolean(context.getString(R.string.intel_vp8_encoder_preference), true)

    fun setIntelVP8Encoder(context: Context, value: Boolean) =
            preferences(context).edit().putBoolean(context.getString(R.string.intel_vp8_encoder_preference), value).apply()

    fun isH264HighProfile(context: Context) =
            preferences(context).getBoolean(context.getString(R.string.h264_high_profile_preference), false)

    fun setH264HighProfile(context: Context, value: Boolean) =
            preferences(context).edit().putBoolean(context.getString(R.string.h264_high_profile_preference), value).apply()

    /**
     * Returns null until a value is set; putString with null removes the key, so
     * setTokenEndPoint(context, null) makes it read as null again.
     */
    fun getTokenEndPoint(context: Context) =
            preferences(context).getString("tokenEndPoint", null)

    fun setTokenEndPoint(context: Context, value: String?) =
            preferences(context).edit().putString("tokenEndPoint", value).apply()

    fun getUsername(context: Context) =
            preferences(context).getString(keyUsername, null)

    fun setUsername(context: Context, value: String?) =
            preferences(context).edit().putString(keyUsername, value).apply()

    /**
     * These overloads without a Context pass MyArea.myArea as the Context and otherwise behave the
     * same as the versions taking a Context.
     */
    fun getAccessToken() = getAccessToken(MyArea.myArea)

    fun setAccessToken(value: String?) = setAccessToken(MyArea.myArea, value)

    fun getAccessToken(context: Context) =
            preferences(context).getString("accessToken", null)

    fun setAccessToken(context: Context, value: String?) =
            preferences(context).edit().putString("accessToken", value).apply()

    fun getRefreshToken(context: Context) =
            preferences(context).getString("refreshToken", null)

    fun setRefreshToken(context: Context, value: String?) =
            preferences(context).edit().putString("refreshToken", value).apply()

    fun getUser() = getUser(MyArea.myArea)

    /**
     * Gson returns null for a null string, so this gives null when no user was stored, and also
     * after setUser(null), which stores the JSON text "null".
     */
    fun getUser(context: Context) = Gson().fromJson(
        preferences(context).getString(keyUser, null),
        User::class.java
    )

    fun setUser(value: User?) = setUser(MyArea.myArea, value)

    fun setUser(context: Context, value: User?) =
            preferences(context).edit().putString(keyUser, Gson().toJson(value)).apply()

    fun getContactsHash(context: Context) =
            preferences(context).getString("contactsHash", null)

    fun setContactsHash(context: Context, value: String?) =
            preferences(context).edit().putString("contactsHash", value).apply()

    /**
     * The default "[]" makes a fresh install return an empty array instead of null; the array
     * class literal keeps the element type at runtime, so no TypeToken is needed here.
     */
    fun getSearchSuggestions(context: Context): Array<BusinessSuggestion> =
            Gson().fromJson(
                preferences(context).getString("searchSuggestions","[]"),
                Array<BusinessSuggestion>::class.java
            )

    fun setSearchSuggestions(context: Context, value: Array<BusinessSuggestion>) =
            preferences(context).edit().putString("searchSuggestions", Gson().toJson(value)).apply()

    fun isDeviceInfoSend(context: Context) =
            preferences(context).getBoolean("isDeviceInfoSend", false)

    fun setDeviceInfoSend(context: Context, value: Boolean) =
            preferences(context).edit().putBoolean("isDeviceInfoSend", value).apply()

    fun getDeviceId(context: Context) =
            preferencesShared(context).getString("deviceId", null)

    fun setDeviceId(context: Context, value: String?) =
            preferencesShared(context).edit().putString("deviceId", value).apply()

    /**
     * Generic type arguments are erased at runtime, so the anonymous TypeToken subclass is what
     * tells Gson the map holds String values; the default "{}" yields an empty map when nothing is
     * stored.
     */
    fun getPendingMessageDatabases(context: Context): HashMap<String, String> =
            Gson().fromJson(
                preferences(context).getString("pendingMessageDatabases", "{}"),
                object : TypeToken<HashMap<String, String>>() {}.type
            )

    fun setPendingMessageDatabases(context: Context, value: HashMap<String, String>) =
            preferences(context).edit()
                    .putString("pendingMessageDatabases", Gson().toJson(value)).apply()

    /**
     * The stored key is "pendingStatuses", not the method name, and the setter below must use the
     * same literal.
     */
    fun getPendingStatusesDatabases(context: Context): Array<String> =
            Gson().fromJson(
                preferences(context).getString("pendingStatuses","[]"),
                Array<String>::class.java
            )

    fun setPendingStatusesDatabases(context: Context, value: Array<String>) =
            preferences(context).edit()
                    .putString("pendingStatuses", Gson().toJson(value)).apply()

    /**
     * Each of the six notification-channel flags has its own key and defaults to false, so on a
     * fresh install every channel reads as not yet created.
     */
    fun isNotificationChannelMainCreated(context: Context): Boolean =
            preferences(context).getBoolean("isNotificationChannelMainCreated", false)

    fun setNotificationChannelMainCreated(context: Context, value: Boolean) =
            preferences(context).edit()
                .putBoolean("isNotificationChannelMainCreated", value).apply()

    fun isNotificationChannelCallsCreated(context: Context): Boolean =
            preferences(context).getBoolean("isNotificationChannelCallsCreated", false)

    fun setNotificationChannelCallsCreated(context: Context, value: Boolean) =
            preferences(context).edit()
                .putBoolean("isNotificationChannelCallsCreated", value).apply()

    fun isNotificationChannelMessagesCreated(context: Context): Boolean =
            preferences(context).getBoolean("isNotificationChannelMessagesCreated", false)

    fun setNotificationChannelMessagesCreated(context: Context, value: Boolean) =
            preferences(context).edit()
                .putBoolean("isNotificationChannelMessagesCreated", value).apply()

    fun isNotificationChannelFriendRequestsCreated(context: Context): Boolean =
            preferences(context).getBoolean("isNotificationChannelFriendRequestsCreated", false)

    fun setNotificationChannelFriendRequestsCreated(context: Context, value: Boolean) =
            preferences(context).edit()
                .putBoolean("isNotificationChannelFriendRequestsCreated", value).apply()

    fun isNotificationChannelMissedCallsCreated(context: Context): Boolean =
            preferences(context).getBoolean("isNotificationChannelMissedCallsCreated", false)

    fun setNotificationChannelMissedCallsCreated(context: Context, value: Boolean) =
            preferences(context).edit()
                .putBoolean("isNotificationChannelMissedCallsCreated", value).apply()

    fun isNotificationChannelUploadCreated(context: Context): Boolean =
            preferences(context).getBoolean("isNotificationChannelUploadCreated", false)

    fun setNotificationChannelUploadCreated(context: Context, value: Boolean) =
            preferences(context).edit()
                .putBoolean("isNotificationChannelUploadCreated", value).apply()

    /**
     * The TypeToken makes Gson read values as Long, so stored text {"a":5} comes back as a map of
     * "a" to 5L, not as a Double.
     */
    fun getGroupChats(context: Context): HashMap<String, Long> =
            Gson().fromJson(
                preferences(context).getString("groupChats", "{}"),
                object : TypeToken<HashMap<String, Long>>() {}.type
            )

    fun setGroupChats(context: Context, value: HashMap<String, Long>) =
            preferences(context).edit().putString("groupChats", Gson().toJson(value)).apply()

    /**
     * Defaults to true, so media compression is on until the user turns it off.
     */
    fun getUserMsgMediaCompression(context: Context): Boolean =
            preferences(context).getBoolean("userMsgMediaCompression", true)

    fun setUserMsgMediaCompression(context: Context, value: Boolean) =
            preferences(context).edit().putBoolean("userMsgMediaCompression", value).apply()

    fun getSavingMediaFiles(context: Context): Boolean =
            preferences(context).getBoolean("savingMediaFiles", false)

    fun setSavingMediaFiles(context: Context, value: Boolean) =
            preferences(context).edit().putBoolean("savingMediaFiles", value).apply()

    /**
     * The key uses an underscore, unlike the camel-case keys around it, and the getter and setter
     * must keep that exact spelling.
     */
    fun getLocationSetting(context: Context): Boolean =
            preferences(context).getBoolean("location_setting", true)

    fun setLocationSetting(context: Context, value: Boolean) =
            preferences(context).edit().putBoolean("location_setting", value).apply()

    /**
     * The explicit type argument and the TypeToken both name List<XBusinessAboutPage>, so Gson
     * builds real XBusinessAboutPage elements; the default "[]" gives an empty list.
     */
    fun getBusinessAboutPage(context: Context): List<XBusinessAboutPage> =
            Gson().fromJson<List<XBusinessAboutPage>>(
                    preferences(context).getString("businessAboutPageKey", "[]"),
                    object : TypeToken<List<XBusinessAboutPage>>() {}.type)


    /**
     * Writing through applicationContext reaches the same store as the getter, because stores are
     * looked up by file name, not by the Context instance. Passing the list type to toJson
     * serializes each element as XBusinessAboutPage.
     */
    fun setBusinessAboutPage(context: Context, value: List<XBusinessAboutPage>){
        val type = object : TypeToken<List<XBusinessAboutPage>>() {}.type
        preferences(context.applicationContext).edit().putString("businessAboutPageKey", Gson().toJson(value, type)).apply()
    }

    /**
     * Same JSON map pattern as the other map settings: a missing key gives an empty map, and
     * changes to the returned map persist only after the setter is called.
     */
    fun getMeOnMapUpdateLocation(context: Context): HashMap<String, Boolean> =
            Gson().fromJson(
                preferences(context).getString("meOnMapUpdateLocations", "{}"),
                object : TypeToken<HashMap<String, Boolean>>() {}.type
            )

    fun setMeOnMapUpdateLocation(context: Context, value: HashMap<String, Boolean>) =
            preferences(context).edit().putString("meOnMapUpdateLocations", Gson().toJson(value)).apply()

    /**
     * A missing key reads as 0, so a stored count of zero and a count never saved look the same.
     */
    fun getFriendRequestCount(context: Context): Int =
            preferences(context).getInt("friendRequestCount", 0)

    fun setFriendRequestCount(context: Context, count: Int) =
            preferences(context).edit().putInt("friendRequestCount", count).apply()

    /**
     * The bounds are kept as plain text; this class neither checks nor parses their format.
     */
    fun getLastKnownBounds(context: Context): String? =
        preferences(context).getString("lastKnownBounds", null)

    fun setLastKnownBounds(context: Context, value: String) =
        preferences(context).edit().putString("lastKnownBounds", value).apply()

    /**
     * A missing key reads as 0, so callers cannot tell a stored 0 from a time never recorded.
     */
    fun getDiscoverLastUpdate(context: Context): Long =
        preferences(context).getLong("discoverLastUpdate", 0)

    fun setDiscoverLastUpdate(context: Context, value: Long) =
        preferences(context).edit().putLong("discoverLastUpdate", value).apply()

    /**
     * Reads the key "discoverLastCity1", which the setter must match; the result is null when
     * nothing is stored or when null was last saved.
     */
    fun getDiscoverLastCity(context: Context): City? {
        val city = Gson().fromJson(preferences(context).getString("discoverLastCity1", null),
                City::class.java)
        return city
    }

    fun setDiscoverLastCity(context: Context, value: City?) =
        preferences(context).edit().putString("discoverLastCity1", Gson().toJson(value)).apply()

    /**
     * Defaults to true when nothing has been saved.
     */
    fun getDiscoverLastState(context: Context): Boolean =
        preferences(context).getBoolean("discoverLastState", true)

    fun setDiscoverLastState(context: Context, value: Boolean) =
        preferences(context).edit().putBoolean("discoverLastState", value).apply()

    fun isDiscoverWasShown(context: Context) =
        preferences(context).getBoolean("isDiscoverWasShown", false)

    fun setDiscoverWasShown(context: Context, value: Boolean) =
        preferences(context).edit().putBoolean("isDiscoverWasShown", value).apply()

    /**
     * The balance is stored as a Float, which holds about seven significant digits, so for example
     * 16777217f is read back as 16777216.
     */
    fun getBalance(context: Context): Float =
        preferences(context).getFloat("balance", 0f)

    fun setBalance(context: Context, value: Float) =
        preferences(context).edit().putFloat("balance", value).apply()

    /**
     * The saved payment card, or null when none is stored.
     */
    fun getCreditCardNumber(context: Context): String? =
        preferences(context).getString("creditCardNumber", null)
}
