/*
 * Room converters that store a Status as its string value; a null or unknown string reads back as
 * null.
 */
package entities.room.converters

import androidx.room.TypeConverter

import entities.enums.Status

class StatusConverter {
    @TypeConverter
    fun toString(status: Status?): String? {
        return status?.value
    }

    @TypeConverter
    fun fromInt(value: String?): Status? {
        return Status.values().find { item -> item.value == value }
    }
}
