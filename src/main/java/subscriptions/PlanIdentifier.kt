/*
 * Lists the subscription plans, each with the lowercase string used in JSON and a display title.
 * Parcelling writes the enum constant name, while Converter and Deserializer use the lowercase
 * value, so the two formats are not interchangeable.
 */
package subscriptions

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

enum class PlanIdentifier(val value: String) : Parcelable
{
    STARTER ("starter"),
    PROFESSIONAL ("professional"),
    BUSINESS ("business"),
    INFLUENCER ("influencer");

    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
        // Writes the constant name rather than value, because Creator reads it back with valueOf.
        parcel.writeString(this.name)
    }

    class Creator : Parcelable.Creator<PlanIdentifier>
    {
        override fun createFromParcel(parcel: Parcel): PlanIdentifier
        {
            return PlanIdentifier.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PlanIdentifier?> = arrayOfNulls(size)
    }

    companion object
    {
        @JvmField
        val CREATOR: Parcelable.Creator<PlanIdentifier> = Creator()
    }

    class Converter
    {
        // Maps a plan to its lowercase value; null stays null.
        fun toString(value: PlanIdentifier?): String? = value?.value
    }

    class Deserializer : JsonDeserializer<PlanIdentifier?>
    {
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): PlanIdentifier?
        {
            // A null JSON element is rejected with IllegalArgumentException.
            val value = json?.asString ?: throw IllegalArgumentException("Invalid PlanStatus data type")
            // Matches on the lowercase value, so an unknown string yields null instead of
            // throwing.
            return values().firstOrNull { it.value == value }
        }
    }

    // Capitalised name for display, distinct from the lowercase value used in JSON.
    val title: String get()
    {
        return when(this)
        {
            STARTER -> "Starter"
            PROFESSIONAL -> "Professional"
            BUSINESS -> "Business"
            INFLUENCER -> "Influencer"
        }
    }
}
