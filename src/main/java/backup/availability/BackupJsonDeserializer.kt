/*
 * Deserializes a backup list by reading the array under fileInfo.fileList rather than the
 * top-level object.
 */
package backup.availability

import backup.Backup
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class BackupJsonDeserializer: JsonDeserializer<ArrayList<Backup>> {
    override fun deserialize(
        json: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?
    ): ArrayList<Backup> {
        // A plain Gson without this adapter parses the inner array, so parsing does not re-enter
        // this deserializer.
        return Gson().fromJson(json?.asJsonObject?.get("fileInfo")?.asJsonObject?.get("fileList"), type)
    }
}
