/*
 * Mutable pair of a photo URL and its PhotoBusinessType.
 */
package zenrolor.models

import zenrolor.enums.PhotoBusinessType

data class PhotoBusinessModel (
    var url: String,
    var photoBusinessType: PhotoBusinessType
)
