/*
 * Deserializes a Message and then overwrites its timestamp and sequence with the values found
 * under "server:meta", when those values exist.
 */
package entities

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import entities.data.message.Message
import java.lang.reflect.Type

class MessageJsonDeserializer : JsonDeserializer<Message>
{
    override fun deserialize(
        json: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?
    ): Message
    {
        val j = json?.asJsonObject
        // The safe calls give null when "server:meta" or the field is missing, and then the value
        // from the body stays.
        val jtimestamp = j?.get("server:meta")?.asJsonObject?.get("timestamp")?.asLong
        val jsequence = j?.get("server:meta")?.asJsonObject?.get("sequence")?.asLong
        // A fresh Gson without this adapter parses the element, so this deserializer isn't entered
        // again for the same type.
        val msg = Gson().fromJson<Message>(json, type)

        // Server metadata overrides the values parsed from the message body
        jtimestamp?.let { msg.timestamp = it }
        jsequence?.let { msg.sequence = it }

        return msg
    }
}
