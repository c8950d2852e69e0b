package posts

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import entities.data.map.XPoint

import java.lang.reflect.Type

// Reads the list from the "pageData" field of a paged response.
object PageDataDeserializer: JsonDeserializer<List<XPoint>> {
    /**
     * A fresh Gson parses "pageData" without this adapter, so the inner list does not call it
     * again recursively.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): List<XPoint> {
        return Gson().fromJson(
            json?.asJsonObject?.get("pageData"), typeOfT
        )
    }
}
