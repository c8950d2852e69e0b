package fragments.profile

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import entities.data.common.Contact

import java.lang.reflect.Type

internal object SearchContactStatusAdapter: JsonDeserializer<List<Contact>>{
    // The contact list is wrapped in the "pageData" field of the response
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): List<Contact>? =
        Gson().fromJson(json?.asJsonObject?.get("pageData"), typeOfT)
}
