/*
 * Holds a string for each category. getAssetsKey returns that string unchanged, except for
 * HELP_REQUEST, which yields help_request instead of helprequest.
 */
package zenrolor.enums

enum class XPointCategory(val str: String) {
    VIRTUAL_STORE("app"),
    ELTAVEX("meonmap"),
    EVENT("event"),
    HELP_REQUEST("helprequest"),
    INCIDENT("incident");

    companion object {
        fun getAssetsKey(category: XPointCategory) =
            if (category == HELP_REQUEST) "help_request"
            else category.str
    }
}
