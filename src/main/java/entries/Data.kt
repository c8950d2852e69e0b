/*
 * Holds app-wide constant strings and the current bundle state. The properties address, path,
 * bundleId and query reparse bundleUrl on each read and return an empty string on any exception,
 * including when bundleUrl has not been set yet. getFile resolves names under bundleDirectory.
 */
package entries

import android.net.Uri
import java.io.File

object Data {

    const val publisherId = "12345678123456781234567812345678"

    const val platform = "fcm"

    const val username = "#pns_username#"

    const val appId = "#pns_appid#"

    const val registrationURL = "https://push.example/api/push/register"

    const val bundleDirectoryName = "bundle"

    const val registrationAuthorizationKey = "#pns_apikey#"

    const val portrait = "portrait"

    const val landscape = "landscape"

    const val appXml = "app.xml"

    const val appStylesXml = "appStyles.xml"

    lateinit var bundleUrl: String

    lateinit var syncXml: File

    val address: String get() = try {
        // Drops everything from the first occurrence of path onward and keeps the part before it;
        // an empty path matches at index 0, which gives an empty result.
        bundleUrl.removeRange(bundleUrl.indexOf(path), bundleUrl.length).toString()
    } catch (e: Exception) {
        ""
    }

    val path: String get() = try {
        val uri = Uri.parse(bundleUrl)
        uri.path ?: ""
    } catch (e: Exception) {
        ""
    }

    val bundleId: String get() = try {
        val uri = Uri.parse(bundleUrl)
        uri.lastPathSegment ?: ""
    } catch (e: Exception) {
        ""
    }

    val query: String get() = try {
        val uri = Uri.parse(bundleUrl)
        uri.query ?: ""
    } catch (e: Exception) {
        ""
    }

    const val tabs = "tabs"

    const val mosaic = "mosaic"

    const val simple = "simple"

    const val customTabs = "customtabs"

    // Changing the bundle directory also moves the sync file into it.
    var bundleDirectory: File = File("")
        set(value) {
            field = value
            // syncXml is assigned only here, so it stays unset until bundleDirectory is first
            // assigned; the initial File("") value does not go through this setter.
            syncXml = File(value, "sync.xml")
        }

    fun getFile(value: String?): File {
        return File(bundleDirectory, value)
    }

}
