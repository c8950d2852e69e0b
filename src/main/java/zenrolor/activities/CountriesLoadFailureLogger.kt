/*
 * Singleton that logs the localized message of an error raised while loading the country list.
 */
package zenrolor.activities

import android.util.Log
import constants.Constants

internal object CountriesLoadFailureLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Log.e(Constants.GLOBAL_TAG, "fail to load countries from assets, ${error.localizedMessage}")
    }
}
