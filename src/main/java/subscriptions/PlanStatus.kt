/*
 * Maps plan states to integer codes, spaced by ten. Converter turns them to and from Int, and the
 * Gson deserializer reads a JSON number. Both lookups return null for an unknown code.
 */
package subscriptions

import android.os.Parcelable

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import kotlinx.android.parcel.Parcelize

import java.lang.reflect.Type

@Parcelize
enum class PlanStatus(val value: Int) : Parcelable {
    NONE(0),
    ACTIVE(10),
    SUSPENDED(20),
    CANCELLED(30);

    fun title(): String = when (this) {
        NONE -> "None"
        ACTIVE -> "Active"
        SUSPENDED -> "Suspended"
        CANCELLED -> "Cancelled"
    }

    class Converter {
        /**
         * Despite its name, this returns the Int code, and null for a null status.
         */
        fun toString(status: PlanStatus?): Int? {
            return status?.value
        }

        fun fromInt(value: Int?): PlanStatus? {
            return values().firstOrNull { it.value == value }
        }
    }

    class Deserializer : JsonDeserializer<PlanStatus> {
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): PlanStatus? {
            if (json == null) throw IllegalArgumentException("Invalid PlanStatus data type")

            // asInt throws on a non-numeric element; an unmatched code such as 15 returns null.
            val value = json.asInt
            return PlanStatus.values().find { it.value == value }
        }
    }
}
