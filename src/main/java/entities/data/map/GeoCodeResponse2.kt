/*
 * Wraps a list of CustomFeature2 values as a plain data holder, with no Parcelable support.
 */
package entities.data.map

data class GeoCodeResponse2(
        val features: List<CustomFeature2>
)
