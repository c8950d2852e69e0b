/*
 * Gson deserializer that unwraps a paged response and parses only its pageData member into the
 * requested point-list type.
 */
package zenrolor.activities

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import entities.data.map.XPoint
import java.lang.reflect.Type

internal object XPointListDeserializer : JsonDeserializer<List<XPoint>> {
    override fun deserialize(json: JsonElement?, tokenType: Type, context: JsonDeserializationContext): List<XPoint> {
        // A fresh Gson has no adapters registered, so this call does not recurse into this
        // deserializer.
        return Gson().fromJson(json?.asJsonObject?.get("pageData"), tokenType)
    }
}
