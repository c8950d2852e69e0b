/*
 * Turns a SerializeInfo into the JSON body of a backup upload. serialize writes the device fields
 * and the OS release, then the channels as plain Gson output. It then writes the messages, each
 * reduced to its @Expose fields and extended with a normalized sender and a local_metadata object.
 */
package backup.create

import backup.restore.Channel
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import entities.data.message.Message
import java.lang.reflect.Type

class CreateBackupAdapter : JsonSerializer<CreateBackupAdapter.SerializeInfo> {

    data class SerializeInfo(
        val username: String,
        val deviceId: String,
        val deviceSystem: String,
        val deviceType: String,
        val channels: List<Channel>,
        val messages: List<Message>,
    )

    override fun serialize(src: SerializeInfo?, type: Type?, context: JsonSerializationContext?): JsonElement {
        val ret = JsonObject()

        /**
         * A null source yields an empty JSON object.
         */
        src?.let {
            ret.addProperty("deviceId", src.deviceId)
            ret.addProperty("deviceSystem", src.deviceSystem)
            ret.addProperty("deviceType", src.deviceType)
            ret.addProperty("deviceVersion", getDeviceVersion())
            ret.add("channels", getChannels(src))
            ret.add("messages", getMessages(src))
        }

        return ret
    }

    private fun getChannels(src: SerializeInfo): JsonElement {
        val gson = Gson()
        return gson.toJsonTree(src.channels)
    }

    private fun getMessages(src: SerializeInfo): JsonElement{
        val ret = JsonArray()
        src.messages.forEach {
            // Only Message fields marked with @Expose reach the tree; the from and local_metadata
            // properties are added afterwards.
            val gson = GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create()
            val elem = gson.toJsonTree(it)
            // The sender keeps only the text before the first slash, lowercased, so
            // "User@host/Res" becomes "user@host" and a value without a slash is only lowercased.
            val from = it.from.substringBefore("/").lowercase()
            elem.asJsonObject.addProperty("from", from)

            // Add local_metadata
            val metadata = JsonObject().apply {
                // The stored timestamp is divided by 1000 before being written as received.
                addProperty("received", it.timestamp/1000)
                addProperty("status", it.status?.value)
            }
            elem.asJsonObject.add("local_metadata", metadata)

            ret.add(elem)
        }
        return ret
    }

    private fun getDeviceVersion() = android.os.Build.VERSION.RELEASE

}
