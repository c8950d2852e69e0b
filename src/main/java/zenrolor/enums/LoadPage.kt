/*
 * Lists three progress commands: show, hide, or set progress at a point.
 */
package zenrolor.enums

enum class LoadPage {
    SHOW_PROGRESS,
    HIDE_PROGRESS,
    SET_PROGRESS_AT,
}
