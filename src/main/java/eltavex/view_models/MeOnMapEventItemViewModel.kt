/*
 * Holds the display values for one event item on the map in five nullable fields. Code reads and
 * writes them through plain getters and setters, or all at once through bind. Nothing here
 * notifies observers, so a view must read the values again after they change.
 */
package eltavex.view_models

import androidx.lifecycle.ViewModel

class MeOnMapEventItemViewModel : ViewModel() {
    private var title: String? = null
    private var coverUrl: String? = null
    private var eventHoursLine: StringBuilder? = null
    private var eventType: String? = null
    private var typeIcon : Int? = null

    fun getTitle() = title

    fun setTitle(title: String?) {
        this.title = title
    }

    fun getCoverUrl() = coverUrl

    fun setCoverUrl(coverUrl: String?) {
        this.coverUrl = coverUrl
    }

    fun getEventHoursLine() = eventHoursLine

    fun setEventHoursLine(eventHoursLine: StringBuilder?) {
        this.eventHoursLine = eventHoursLine
    }

    fun getEventType() = eventType

    fun setEventType(eventType: String?) {
        this.eventType = eventType
    }

    fun getTypeIcon() = typeIcon

    fun setTypeIcon(typeIcon: Int?) {
        this.typeIcon = typeIcon
    }

    /**
     * Overwrites every field, so passing null clears that value. The StringBuilder is stored by
     * reference, so later edits by the caller show through getEventHoursLine.
     */
    fun bind(title: String?, coverUrl: String?, eventHoursLine: StringBuilder?, eventType: String?,typeIcon : Int?) {
        this.title = title
        this.coverUrl = coverUrl
        this.eventHoursLine = eventHoursLine
        this.eventType = eventType
        this.typeIcon = typeIcon
    }
}
