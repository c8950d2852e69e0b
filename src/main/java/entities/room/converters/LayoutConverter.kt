/*
 * Room converters that store a Layout as its integer id and read it back.
 */
package entities.room.converters

import androidx.room.TypeConverter

import entities.enums.Layout

class LayoutConverter {
    @TypeConverter
    fun toInt(layout: Layout): Int {
        return layout.id;
    }

    @TypeConverter
    fun fromInt(id: Int): Layout {
        // first throws NoSuchElementException when no Layout has the id; a stored 3, for example,
        // fails.
        return Layout.values().first { item -> item.id == id }
    }
}
