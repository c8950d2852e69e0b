/*
 * Sets up process-wide state when the app starts: it records the app name and package, restores
 * the saved access token to set the authenticated flag, and sends RxJava errors to a warning log.
 * The companion fields are read elsewhere and only valid after onCreate has run.
 */
package core

import android.app.Application
import entities.Log
import io.reactivex.plugins.RxJavaPlugins
import java.util.UUID
import net.talrolor.xmap.R
import utils.Preference

class MyArea : Application() {

    override fun onCreate() {
        super.onCreate()

        applicationName = getString(R.string.product_name)
        applicationPackageName = packageName

        accessToken = Preference.getAccessToken(this)
        setAuthenticated(accessToken != null)

        // RxJava errors that reach this handler are only logged as warnings.
        RxJavaPlugins.setErrorHandler { errorHandler(it) }

        Log.logFile = filesDir

        myArea = this
    }

    private fun errorHandler(error: Throwable) {

        android.util.Log.w("rx error handler", error)
    }

    companion object {
        lateinit var applicationName: String

        /**
         * Creates a random UUID on the first call and saves it, so later calls return the same id.
         */
        fun applicationDeviceId(): String {
            var deviceId = Preference.getDeviceId(myArea)

            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString()
                Preference.setDeviceId(myArea, deviceId)
            }

            return deviceId
        }

        lateinit var applicationPackageName: String

        private var authenticated: Boolean = false
        fun isAuthenticated(): Boolean = authenticated
        fun setAuthenticated(value: Boolean) { authenticated = value }
        var accessToken: String? = null

        /**
         * Set last in onCreate; applicationDeviceId reads it, so calling that earlier throws.
         */
        lateinit var myArea: MyArea
    }
}
