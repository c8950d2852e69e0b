/*
 * Turns a backed-up message into a Message with plain Gson, then sets its recipient, time and
 * status from its local_metadata object.
 */
package backup.restore

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import entities.data.message.Message
import entities.enums.Status
import java.lang.reflect.Type
import kotlin.text.substringBefore

class MessageJsonDeserializer : JsonDeserializer<Message> {
  override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): Message {
    val localMetadata = json?.asJsonObject?.get("local_metadata")

    val message = Gson().fromJson<Message>(json, type)
    // Keep only the part of the recipient before the first '/'
    message.to = message.to.substringBefore("/")
    localMetadata?.asJsonObject?.get("received")?.asInt?.let {
      // Scaled by 1000, so 5 becomes 5000, and the same value serves as the sequence.
      val timestamp = it * 1000L
      message.timestamp = timestamp
      message.sequence = timestamp
    }
    // A missing or empty status counts as READ; otherwise its upper-cased text must name a Status
    // constant.
    localMetadata?.asJsonObject?.get("status")?.asString.let { status ->
      if (status.isNullOrEmpty()) {
        message.status = Status.READ
      } else {
        message.status = Status.valueOf(status.uppercase())
      }
    }

    return message
  }
}
