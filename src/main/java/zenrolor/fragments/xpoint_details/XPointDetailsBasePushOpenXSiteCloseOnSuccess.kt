/*
 * Success consumer that closes the given DeviceDatabase once a Long result arrives; the value
 * itself is ignored.
 */
package zenrolor.fragments.xpoint_details

import entities.room.databases.DeviceDatabase

import io.reactivex.functions.Consumer

internal class XPointDetailsBasePushOpenXSiteCloseOnSuccess<T>(private val deviceDatabase: DeviceDatabase) : Consumer<Long> {
    override fun accept(t: Long) {
        deviceDatabase.close()
    }
}
