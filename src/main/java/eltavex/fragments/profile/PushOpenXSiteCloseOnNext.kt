/*
 * Closes the DeviceDatabase once a Long value arrives and ignores the value itself.
 */
package eltavex.fragments.profile

import entities.room.databases.DeviceDatabase

import io.reactivex.functions.Consumer

class PushOpenXSiteCloseOnNext (
    private val deviceDatabase: DeviceDatabase
) : Consumer<Long> {
    override fun accept(t: Long?) {
        deviceDatabase.close()
    }
}
