/*
 * Eight fixed action names as enum constants, with no data or behaviour.
 */
package map

enum class MapActions {
    SHOW_ON_MAP,
    CLOSE_SEARCH,
    DESELECT_POINT,
    SHOW_ON_MAP_FROM_SEARCH,
    ON_BOTTOM_SHEET_STATE_CHANGED,
    SHOW_HELP_REQUEST_OR_INCIDENT,
    SET_SEARCH_WHILE_MOVING,
    SEARCH_THIS_AREA
}
