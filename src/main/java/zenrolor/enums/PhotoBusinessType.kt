/*
 * Distinguishes photo cover, photo image and video cover as three plain constants.
 */
package zenrolor.enums

enum class PhotoBusinessType {
    PHOTO_COVER,
    PHOTO_IMAGE,
    VIDEO_COVER,
}
