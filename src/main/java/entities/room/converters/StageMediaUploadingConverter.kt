/*
 * Room converters that store a nullable StageMediaUploading as its num and read it back.
 */
package entities.room.converters

import androidx.room.TypeConverter

import entities.enums.StageMediaUploading

class StageMediaUploadingConverter {
    @TypeConverter
    fun toInt(stage: StageMediaUploading?): Int? {
        return stage?.num;
    }

    @TypeConverter
    fun fromInt(stage: Int?): StageMediaUploading? {
        // find returns null for a null or unmatched value, such as 5, instead of throwing.
        return StageMediaUploading.values().find { item -> item.num == stage }
    }
}
