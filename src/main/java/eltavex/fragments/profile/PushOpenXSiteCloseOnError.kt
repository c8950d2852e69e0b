/*
 * Closes the DeviceDatabase when the stream errors, matching PushOpenXSiteCloseOnNext on success.
 */
package eltavex.fragments.profile

import entities.room.databases.DeviceDatabase

import io.reactivex.functions.Consumer

class PushOpenXSiteCloseOnError (
    private val deviceDatabase: DeviceDatabase
) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        deviceDatabase.close()
    }
}
