package discover.models

import com.google.gson.annotations.SerializedName

/**
 * Model pojo for a page of explore results
 */
 data class ExploreList(
    @SerializedName("hasmoreitems") val hasMore : Boolean,
    @SerializedName("pagenumber") val pageNumber: Int,
    val pageData : List<Discover>
)
