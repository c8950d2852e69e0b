/*
 * Lists three image actions: delete, load remotely, or load locally, with no attached data.
 */
package zenrolor.enums

enum class LoadImageAction {
    DELETE,
    LOAD_REMOTE,
    LOAD_LOCAL
}
