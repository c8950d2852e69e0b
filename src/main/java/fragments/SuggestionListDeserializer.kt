/*
 * Takes the "suggestions" field of a JSON object and parses it with a plain Gson as the requested
 * list type; a missing field yields null.
 */
package fragments

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import entities.data.common.Suggestion
import java.lang.reflect.Type

object SuggestionListDeserializer : JsonDeserializer<List<Suggestion>> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): List<Suggestion>? {
        val element = json?.asJsonObject?.get("suggestions")
        return Gson().fromJson(element, typeOfT)
    }
}
