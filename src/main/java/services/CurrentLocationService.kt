package services

import android.content.Intent
import android.location.Location

/**
 * Follows the device's location for CurrentLocationUtils. Each fix is kept in [location] and
 * announced by a broadcast, and so is every change of availability.
 */
class CurrentLocationService : LocationService() {

    override fun onLocationAvailableAction(locAvail: Boolean) {
        sendBroadcast(Intent(if (locAvail) locationAvailableAction else locationDisableAction).setPackage(packageName))
    }

    override fun updatePosition(lastLocation: Location) {
        location = lastLocation
        sendBroadcast(Intent(locationUpdateAction).setPackage(packageName))
    }

    companion object {
        const val locationAvailableAction = "services.CurrentLocationService.LOCATION_AVAILABLE"
        const val locationDisableAction = "services.CurrentLocationService.LOCATION_DISABLED"
        const val locationUpdateAction = "services.CurrentLocationService.LOCATION_UPDATE"

        /**
         * The latest fix, null until the first one arrives.
         */
        @Volatile
        var location: Location? = null
    }
}
