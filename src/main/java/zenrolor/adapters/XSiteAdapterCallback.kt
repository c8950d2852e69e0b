/*
 * Receives URL validation results from XSiteAdapter rows, together with the changed flag and the
 * row position.
 */
package zenrolor.adapters

interface XSiteAdapterCallback {
    fun onInvalidURL()
    fun onValidURL(url: String, isChanged: Boolean, position: Int)
}
