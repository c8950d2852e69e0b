/*
 * Extracts the response.events array from a server reply and parses it with a plain Gson instance
 * as the requested IQStatus array type.
 */
package services

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import entities.data.message.IQStatus

import java.lang.reflect.Type

object IQStatusArrayDeserializer: JsonDeserializer<Array<IQStatus>>
{
    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): Array<IQStatus>? {
        val response = json?.asJsonObject?.get("response")
        val events = response?.asJsonObject?.get("events")

        // If response or events is absent, events is null and Gson returns null.
        return Gson().fromJson(events, typeOfT)
    }
}
