/*
 * One page of a paged response, read by Gson from lowercase JSON keys. It carries the page payload
 * plus its size, page number, totals and a more-items flag.
 */
package entities.data.common

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class PagedDataApi<out T : Parcelable>(
  @SerializedName("pageData") val pageData: T,
  @SerializedName("pagesize") val pageSize: Int,
  @SerializedName("pagenumber") val pageNumber: Int,
  @SerializedName("totalcnt") val count: Int,
  @SerializedName("totalpages") val pages: Int,
  @SerializedName("hasmoreitems") val hasMore: Boolean,
) : Parcelable
