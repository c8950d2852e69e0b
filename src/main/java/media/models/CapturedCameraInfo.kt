/*
 * Carries a captured file's path plus flags requesting compression and alignment.
 */
package media.models

data class CapturedCameraInfo(
    val path: String,
    val compress: Boolean,
    val alignment: Boolean,
)
