/*
 * Builds a BackupPayload from a JSON object that has "messages" and "channels" arrays. Messages
 * are parsed one by one with a separate Gson that uses MessageJsonDeserializer. Each message gets
 * a layout by comparing its sender with the username given to the constructor. Channels are parsed
 * in one call with a plain Gson as a List<Channel>.
 */
package backup.restore

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import entities.data.message.Message
import entities.enums.Layout
import java.lang.reflect.Type

/**
 * Deserialize the plain JSON `BackupPayload`.
 */
class BackupPayloadJsonDeserializer(val username: String): JsonDeserializer<BackupPayload> {

    /**
     * @see JsonDeserializer.deserialize
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): BackupPayload {

        //Messages...
        val messagesJsonArray = json?.asJsonObject?.get("messages")

        val messages = mutableListOf<Message>()

        // When the "messages" key is absent, this block is skipped and the payload carries an
        // empty message list. A non-array value makes asJsonArray throw.
        messagesJsonArray?.let {

            //Gson for messages...
            val messagesGson = GsonBuilder()
                .registerTypeAdapter(Message::class.java, MessageJsonDeserializer())
                .create()

            it.asJsonArray.forEach { messageJson ->

                //The message...
                val message = messagesGson.fromJson(messageJson, Message::class.java)
                // The comparison ignores case, so username "Alice" and from "alice" give SENDER,
                // while any other sender gives RECIPIENT.
                message.layout = if(username.equals(message.from, ignoreCase = true))
                    Layout.SENDER else Layout.RECIPIENT

                messages.add(message)
            }
        }

        //Channels...
        val channelsJsonArray = json?.asJsonObject?.get("channels")

        val gson = Gson()
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds Channel
        // objects rather than untyped maps.
        val channels = gson.fromJson<List<Channel>>(channelsJsonArray,
            object: TypeToken<List<Channel>>() {}.type
        )

        return BackupPayload(
            channels,
            messages
        )
    }
}
