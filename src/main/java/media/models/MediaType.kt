/*
 * Lists capture and gallery sources, each tied to an integer code, and toMediaType maps a code
 * back to its entry.
 */
package media.models

enum class MediaType(val number: Int) {
    PHOTO(0),
    VIDEO(1),
    GALLERY(2),
    GALLERY_ONLY_IMAGES(3),
    GALLERY_ONLY_VIDEOS(4);

    companion object {

        /**
         * Any code without a match, such as 7 or -1, becomes GALLERY.
         */
        fun toMediaType(type: Int): MediaType {
            return when {
                (type == PHOTO.number) -> PHOTO
                (type == VIDEO.number) -> VIDEO
                (type == GALLERY_ONLY_VIDEOS.number) -> GALLERY_ONLY_VIDEOS
                (type == GALLERY_ONLY_IMAGES.number) -> GALLERY_ONLY_IMAGES
                else -> GALLERY
            }
        }
    }
}
