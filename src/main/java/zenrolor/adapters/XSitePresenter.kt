/*
 * Mutable state of one site row; justAdded asks for focus on its first bind.
 */
package zenrolor.adapters

data class XSitePresenter(var url: String, var isValid: Boolean, var justAdded: Boolean)
