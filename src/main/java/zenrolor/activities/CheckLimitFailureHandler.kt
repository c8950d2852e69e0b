/*
 * Logs the error from a failed point-list fetch during the per-user limit check, prefixed with the
 * activity's class name.
 */
package zenrolor.activities

import android.util.Log
import constants.Constants

internal class CheckLimitFailureHandler(private val activity: CreateXPointActivityBase) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Log.e(Constants.GLOBAL_TAG, "${activity.className}.checkLimitXPointsPerUser.onFailGetXPointList ${error.localizedMessage}")
    }
}
