/*
 * Stores the bundle URL in private SharedPreferences named after the app package, keyed by a
 * string resource. getBundleUrl returns null until setBundleUrl saves a value, and apply writes
 * asynchronously.
 */
package entries

import android.content.Context
import android.content.SharedPreferences
import bundle.R

object Preferences {

    private fun getSharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    }

    fun getBundleUrl(context: Context): String? {
        return getSharedPreferences(context).getString(context.getString(R.string.bundle_url_preference), null)
    }

    fun setBundleUrl(context: Context, value: String) {
        getSharedPreferences(context).edit().putString(context.getString(R.string.bundle_url_preference), value).apply()
    }
}
