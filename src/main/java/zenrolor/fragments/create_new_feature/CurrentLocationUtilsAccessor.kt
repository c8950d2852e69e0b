/*
 * Exposes the fragment's currentLocationUtils as a read-write property, so each get and set goes
 * straight to the fragment.
 */
package zenrolor.fragments.create_new_feature

import utils.CurrentLocationUtils

internal class CurrentLocationUtilsAccessor(private val fragment: CreateNewFeatureStep1Fragment) {
    var value: CurrentLocationUtils
        get() = fragment.currentLocationUtils
        set(value) {
            fragment.currentLocationUtils = value
        }
}
