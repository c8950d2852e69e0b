/*
 * Shared username and password length limits, keys for passing video file paths and URLs, and a
 * media type label.
 */
package utils

object Constants {
    const val MIN_LENGTH_USERNAME = 3
    const val MAX_LENGTH_USERNAME = 35

    const val MIN_LENGTH_PASSWORD = 6
    const val MAX_LENGTH_PASSWORD = 35

    const val KEY_VIDEO_FILEPATH = "KEY_VIDEO_FILEPATH"


    const val KEY_VIDEO_URL = "VIDEO_URL"

    object MediaType{
        const val VIDEO= "video"
    }
}
