package entities.data.map

/**
 * One feature of a GeoCodeResponse2 (the reverse-geocoding reply); only its properties are read.
 */
data class CustomFeature2(
        val properties: CustomProperty
)
