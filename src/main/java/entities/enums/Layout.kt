/*
 * Layout kinds keyed by id; LayoutConverter stores that id, so ids must stay unique.
 */
package entities.enums

enum class Layout (val id:Int) {
    SENDER (1),
    RECIPIENT(2),
    ADDITIONAL(7)
}
