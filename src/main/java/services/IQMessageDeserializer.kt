/*
 * Gson deserializer for IQMessage that parses the whole element with a plain Gson instance and
 * then overwrites the payload timestamp and sequence with the values under payload."server:meta"
 * when they are present.
 */
package services

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import entities.data.message.IQMessage

import java.lang.reflect.Type

object IQMessageDeserializer: JsonDeserializer<IQMessage>
{
    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): IQMessage
    {
        // Timestamp and sequence come from the "server:meta" block and are copied into the payload
        val timestamp = json?.asJsonObject?.get("payload")?.asJsonObject?.get("server:meta")?.asJsonObject?.get("timestamp")
        val sequence = json?.asJsonObject?.get("payload")?.asJsonObject?.get("server:meta")?.asJsonObject?.get("sequence")
        // Using the context here instead would call this deserializer again for the same type.
        val message = Gson().fromJson<IQMessage>(json, typeOfT)
        // A missing meta key leaves the parsed value as it was, and asLong throws if the element
        // is not numeric.
        timestamp?.let { message.payload.timestamp = timestamp.asLong }
        sequence?.let { message.payload.sequence = sequence.asLong }

        return message
    }
}
