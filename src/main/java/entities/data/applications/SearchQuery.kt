/*
 * Parcelable search request: northeast and southwest corner coordinates of an area, a zoom level
 * and keywords.
 */
package entities.data.applications

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SearchQuery(
    val nelat: Double,
    val nelon: Double,
    val swlat: Double,
    val swlon: Double,
    val zoomlv: Int,
    val keywords: String
) : Parcelable
