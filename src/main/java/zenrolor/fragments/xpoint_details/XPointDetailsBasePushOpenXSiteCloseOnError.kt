/*
 * Error consumer that closes the given DeviceDatabase, so it is released on failure too.
 */
package zenrolor.fragments.xpoint_details

import entities.room.databases.DeviceDatabase

import io.reactivex.functions.Consumer

internal class XPointDetailsBasePushOpenXSiteCloseOnError<T>(private val deviceDatabase: DeviceDatabase) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        deviceDatabase.close()
    }
}
