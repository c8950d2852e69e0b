/*
 * Keeps a per-user on/off flag for location sharing in preferences and drives
 * LocationUpdatesService from it. The flag map is keyed by the stored username, so each username
 * has its own flag. Starting writes true and then starts the service, and stopping writes false
 * and then sends the service a stop request. On app start the flag decides whether to restart; if
 * the user has no entry yet, a server lookup decides instead.
 */
package eltavex.repository

import android.content.Context
import android.content.Intent
import io.reactivex.observers.DisposableObserver
import eltavex.LocationUpdatesService
import eltavex.models.MeOnMapM
import utils.Preference
import utils.RxHelper

object MeOnMapLocationManager{

    /**
     * Read-modify-write of the whole preference map, which is dropped when there is no context or
     * no stored username, so nothing is ever saved under an empty key.
     */
    fun setMeOnMapUpdateLocation(context: Context?, value: Boolean) {
        if (context == null) return
        val listUpdateLocation = Preference.getMeOnMapUpdateLocation(context)
        val username = Preference.getUsername(context) ?: ""
        if (username.isEmpty()) return
        listUpdateLocation.put(username, value)
        Preference.setMeOnMapUpdateLocation(context, listUpdateLocation)
    }

    /**
     * False covers both an explicit stop and no entry at all; onStartLocationUpdateApplication
     * checks the map itself to tell these apart.
     */
    fun getMeOnMapUpdateLocation(context: Context?) : Boolean{
        if (context == null) return false
        val listUpdateLocation = Preference.getMeOnMapUpdateLocation(context)
        val username = Preference.getUsername(context) ?: ""
        if (listUpdateLocation.containsKey(username))
            return listUpdateLocation[username] ?: false
        return false
    }

    fun startLocationUpdate(context: Context?) {
        MeOnMapLocationManager.setMeOnMapUpdateLocation(context, true)
        context?.startService(Intent(context, LocationUpdatesService::class.java))
    }

    /**
     * Example: a stored false means neither a restart nor a lookup, while no entry for a non-empty
     * username triggers tryToFindUser.
     */
    fun onStartLocationUpdateApplication (context: Context?) {
        if (context == null) return
        if (MeOnMapLocationManager.getMeOnMapUpdateLocation(context))
            MeOnMapLocationManager.startLocationUpdate(context)
        else {
            val listUpdateLocation = Preference.getMeOnMapUpdateLocation(context)
            val username = Preference.getUsername(context) ?: ""
            if (!listUpdateLocation.containsKey(username) && username != "")
                tryToFindUser(context)
        }
    }

    // Starts location updates if the current user already has a me-on-map entry; lookup errors are ignored.
    private fun tryToFindUser(context: Context) {
        val repository = MeOnMapRepository(context)
        val userName = Preference.getUsername(context)
        if (userName == null || userName.isEmpty()) return
        repository.getMeOnMapByUserName(userName) { }
            .compose(RxHelper().observableTransformer())
            .subscribe(object : DisposableObserver<MeOnMapM>() {
                override fun onComplete() {
                    repository.close()
                }
                // Updates start only when a record is emitted, and startLocationUpdate also stores
                // true, so later app starts skip this lookup.
                override fun onNext(t: MeOnMapM) {
                    MeOnMapLocationManager.startLocationUpdate(context)
                }
                override fun onError(e: Throwable) {
                    repository.close()
                }
            })
    }

    fun stopLocationUpdate(context: Context?) {
        MeOnMapLocationManager.setMeOnMapUpdateLocation(context, false)
        if (context == null) return
        val stopServiceIntent = Intent(context, LocationUpdatesService::class.java)
        // The service gets this intent through startService, and the extra marks it as a stop
        // request rather than a start.
        stopServiceIntent.putExtra("com.google.android.gms.location.sample.locationupdatesforegroundservice.EXTRA_STOP_UPDATELOCATION", true)
        context.startService(stopServiceIntent)
    }
}
