/*
 * Room converters that store a list of Content as one Gson JSON string and parse it back, both
 * using the same List<Content> TypeToken.
 */
package entities.room.converters

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import entities.data.message.Content

import java.lang.reflect.Type

class MediaContentConverter {
    @TypeConverter
    fun toString(list: List<Content>): String {
        return try {
            val itemType: Type = object : TypeToken<List<Content>>() {}.getType()
            Gson().toJson(list, itemType)
        }catch (e: Exception){
            e.printStackTrace()
            ""
        }
    }

    @TypeConverter
    fun fromString(text: String): List<Content> {
        return try {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // Content items rather than untyped maps.
            val listType: Type = object : TypeToken<List<Content>>() {}.getType()
            Gson().fromJson(text, listType)
        }catch (e: Exception){
            e.printStackTrace()
            // A parse failure prints the trace and yields an empty list instead of throwing.
            listOf()
        }
    }
}
