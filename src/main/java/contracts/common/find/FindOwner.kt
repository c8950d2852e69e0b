/*
 * Combines search and suggestion handling and adds a search over the current area.
 */
package contracts.common.find

interface FindOwner : SearchOwner, SuggestionOwner {

    fun findInThisArea()
}
