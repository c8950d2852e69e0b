/*
 * Parcelable post record with text, city, author and media fields, and a helper that picks a
 * usable video URL.
 */
package entities.data.applications

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import zenrolor.models.Author

@Parcelize
data class PointPost(
    val id: String,
    val userid: String,
    var title: String,
    var description: String,
    var type: String,
    val city_forurl: String,
    val addedon: String,
    val updatedon: String,
    val fileResourceBitMask: Int,
    var cover_image_url: String,
    val author: Author,
    val video_url: String?,
    val video_default_url: String?,
    val city_id: String,
    val city_name: String
) : Parcelable {

    /**
     * Returns video_url unless it is null or blank, else video_default_url under the same test,
     * else null; a whitespace-only URL counts as missing.
     */
    fun anyVideoUrl(): String? {
        return if (!video_url.isNullOrBlank()) video_url
        else if (!video_default_url.isNullOrBlank()) video_default_url
        else null
    }
}
