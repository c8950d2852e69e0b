/*
 * Runtime permissions, each pairing the Android manifest permission string with a short readable
 * label.
 */
package entities.enums

enum class Permissions(val manifestStr: String,
                       val humanStr: String
) {
    CAMERA(android.Manifest.permission.CAMERA, "Camera"),
    WRITE_EXTERNAL_STORAGE(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, "Storage"),
    RECORD_AUDIO(android.Manifest.permission.RECORD_AUDIO, "Record audio"),
    ACCESS_FINE_LOCATION(android.Manifest.permission.ACCESS_FINE_LOCATION, "Location")
}
