package discover.models

import com.google.gson.annotations.SerializedName

/**
 * Model pojo for discover page
 */
 data class DiscoverList(
  @SerializedName("hasmore") val hasMore : Boolean,
  val data :List<Discover>
  )
