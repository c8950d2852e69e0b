/*
 * Gson deserializer that turns a server response into an IQResult: each entry of response.events
 * is parsed with IQMessageDeserializer, and has_more is read only for non-private responses. An
 * event that fails to parse is skipped, while a null element or any other failure yields an empty
 * result with hasMore false.
 */
package services

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import entities.data.message.IQMessage
import entities.data.message.IQResult

import java.lang.reflect.Type

import kotlin.collections.emptyList

class IQResultDeserializer(private val isPrivateResponse: Boolean) : JsonDeserializer<IQResult>
{
    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): IQResult = try {
        json?.let {
            val messages = mutableListOf<IQMessage>()
            val response = json.asJsonObject["response"]
            // Private responses always report hasMore false, and a missing has_more also counts as
            // false.
            val hasMore = if (!isPrivateResponse) response.asJsonObject["has_more"]?.asBoolean
                    ?: false else false
            val events = response.asJsonObject["events"]
            // A new Gson is built on each call so that nested IQMessage parsing goes through
            // IQMessageDeserializer.
            val gson = GsonBuilder().registerTypeAdapter(IQMessage::class.java, IQMessageDeserializer).create()
            events.asJsonArray.forEach { event ->
                try {
                    val message = gson.fromJson(event, IQMessage::class.java)
                    messages.add(message)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            IQResult(hasMore, messages)
        } ?: IQResult(false, emptyList())
    } catch (e: Exception) {
        // A missing response or events, or an events value that is not an array, ends up here.
        IQResult(false, emptyList())
    }
}
