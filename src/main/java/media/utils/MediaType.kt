/*
 * Classifies message media by a lowercase tag compared with the media type field.
 */
package media.utils

enum class MediaType(val type: String) {
    IMAGE("image"),
    VIDEO("video"),
    NONE("none")
}
