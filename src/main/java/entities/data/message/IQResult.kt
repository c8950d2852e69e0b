/*
 * Holds a list of events plus a flag that Gson fills from the JSON key has_more.
 */
package entities.data.message

import com.google.gson.annotations.SerializedName

data class IQResult(@SerializedName("has_more") val hasMore: Boolean, val events: List<IQMessage>)
