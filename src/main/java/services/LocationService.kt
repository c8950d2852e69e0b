/*
 * An abstract Android service that runs fused location updates and hands each fix to a subclass.
 * onCreate builds the result callback and the request, then asks for the last known location;
 * onStartCommand either stops, or registers the callback using the request built in onCreate. By
 * default a fix is stored in mLocation and passed to updatePosition, and onLocationAvailableAction
 * learns whether a location is present. Subclasses supply those two hooks and can turn a location
 * into address text with getLocationText.
 */
package services

import android.app.Service
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Binder
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.util.Log
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson
import eltavex.repository.MeOnMapLocationManager
import java.io.IOException
import java.util.Locale

abstract class LocationService : Service() {
    private val mBinder = Binder()
    protected var mLocationRequest: LocationRequest? = null
    protected var mLocation: Location? = null
    private lateinit var mFusedLocationClient: FusedLocationProviderClient
    private lateinit var mLocationCallback: LocationCallback
    /**
     * Runs on its own HandlerThread; in this class it is only touched in onDestroy, which clears
     * its queue and quits its looper.
     */
    private var mServiceHandler: Handler? = null



    override fun onCreate() {
        Log.w(TAG, "Servise started")
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                super.onLocationResult(locationResult)
                Log.w("LocationService", "LocationUpdates: " + Gson().toJson(locationResult))
                // A null result counts as no location: subclasses get false and
                // MeOnMapLocationManager is told false too.
                if(locationResult == null) {
                    onLocationAvailableAction(false)
                    MeOnMapLocationManager.setMeOnMapUpdateLocation(this@LocationService, false)
                } else {
                    onLocationAvailableAction(true)
                    onNewLocation(locationResult.lastLocation)
                }
            }
        }

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // The request must exist before onStartCommand passes mLocationRequest to
        // requestLocationUpdates; onCreate always runs first, so it does.
        createLocationRequest()
        getLastLocation()

        val handlerThread = HandlerThread(TAG)
        handlerThread.start()
        mServiceHandler = Handler(handlerThread.looper)
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        if (intent.getBooleanExtra(EXTRA_STOP_UPDATELOCATION, false)) {
            onStopCommand()
        } else {
            try {
                // Looper.myLooper() here is the thread that called onStartCommand, normally the
                // main thread, so results arrive there and not on mServiceHandler's thread.
                mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback, Looper.myLooper())
            } catch (unlikely: SecurityException) {
                Log.e(TAG, "Lost location permission. Could not request updates. $unlikely")
            }
        }
        // The service is not recreated after the system kills it unless new start intents are
        // pending.
        return Service.START_NOT_STICKY
    }

    internal abstract fun onLocationAvailableAction(locAvail: Boolean)

    internal abstract fun updatePosition(lastLocation: Location)

    open fun onStopCommand() {
        removeLocationUpdates()
    }

    override fun onBind(intent: Intent): IBinder {
        return mBinder
    }

    override fun onUnbind(intent: Intent): Boolean {
        // Returning true makes the system call onRebind when clients bind again.
        return true
    }

    override fun onDestroy() {
        Log.w("LocationService", "Service ${this::class.simpleName} destroyed")
        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
        mServiceHandler!!.removeCallbacksAndMessages(null)
        mServiceHandler!!.looper.quit()
    }

    private fun getLastLocation() {
        try {
            mFusedLocationClient.lastLocation
                .addOnCompleteListener { task ->
                    Log.w("LocationService", "Complete lastLocation")

                    // task.result is read only after isSuccessful, because reading the result of a
                    // failed task throws.
                    if (task.isSuccessful && task.result != null) {
                        mLocation = task.result
                        updatePosition(task.result!!)
                        onLocationAvailableAction(true)
                    } else {
                        onLocationAvailableAction(false)
                        Log.w(TAG, "Failed to get location.")
                    }
                }
                .addOnSuccessListener {
                    Log.w("LocationService", "Success lastLocation")
                }
        } catch (unlikely: SecurityException) {
            Log.e(TAG, "Lost location permission.$unlikely")
        }
    }

    protected open fun onNewLocation(location: Location) {
        mLocation = location

        updatePosition(location)
    }

    /**
     * Sets up the location request.
     */
    private fun createLocationRequest() {
        mLocationRequest = LocationRequest()
        mLocationRequest?.interval = UPDATE_INTERVAL
        mLocationRequest?.fastestInterval = FASTEST_UPDATE_INTERVAL
        mLocationRequest?.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // With a 4 minute maximum wait, fixes may be batched and delivered together instead of one
        // by one.
        mLocationRequest?.setMaxWaitTime(MAX_WAIT_TIME)
    }


    protected fun getLocationText(location: Location?): String {
        return if (location == null) "Unknown location" else getAddress(location)
    }

    private fun getAddress(location: Location): String {
        val gcd = Geocoder(this, Locale.getDefault())
        var addresses: List<Address>? = null
        var address: Address? = null
        var addressLinesStr: String = ""

        try {
            // Geocoder does blocking I/O on the calling thread and asks for at most one match.
            addresses = gcd.getFromLocation(
                location.latitude,
                location.longitude, 1)
            address = addresses?.firstOrNull()
        } catch (exception : IOException) {
            Log.e(TAG, "error", exception)
        }
        catch (illegalArgument : IllegalArgumentException) {
            Log.e(TAG, ("Latitude = " + location.latitude +
                    ", Longitude = " + location.longitude), illegalArgument)
        }

        // If either catch ran, addresses is still null, so the text becomes "NO ADDRESS FOUND".
        if (addresses == null || addresses.isEmpty()) {
            Log.i(TAG, "ERORR")
            addressLinesStr = "NO ADDRESS FOUND"
        }
        else {
            val maxLines = address!!.maxAddressLineIndex

            // maxAddressLineIndex is -1 when there are no lines, which leaves the text empty;
            // lines are joined with no separator, so "Main St 1" and "Town" give "Main St 1Town".
            if (maxLines >= 0) {
                for (addressLineIndex in 0..maxLines) {
                    addressLinesStr += address.getAddressLine(addressLineIndex).toString()
                }
            }
        }

        return addressLinesStr
    }

    protected fun removeLocationUpdates() {
        try {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback)
            // This ends the started service, which stops only once no clients remain bound.
            stopSelf()
        } catch (unlikely: SecurityException) {
            Log.e(TAG, "Lost location permission. Could not remove updates. $unlikely")
        }
    }

    companion object {
        const val stopUpdateIntentKey = "stop_update_intent_key"
        /**
         * Used only as the prefix of the stop extra's key.
         */
        private const val PACKAGE_NAME = "com.google.android.gms.location.sample.locationupdatesforegroundservice"
        val TAG = LocationService::class.simpleName
        const val EXTRA_STOP_UPDATELOCATION = "$PACKAGE_NAME.EXTRA_STOP_UPDATELOCATION"

        /**
         * 1000 × 60 × 2 = 120000 ms, a two minute preferred interval; the fastest interval is
         * 60000 ms and the maximum wait 240000 ms.
         */
        const val UPDATE_INTERVAL = 1000L * 60 * 2
        const val FASTEST_UPDATE_INTERVAL = 1000L * 60
        const val MAX_WAIT_TIME = UPDATE_INTERVAL * 2
    }
}
