/*
 * Suggestion callbacks: close, pick a text suggestion, or pick a BusinessSuggestion; Map declares
 * the same suggestionTwo signature.
 */
package contracts.common.find

import entities.data.applications.BusinessSuggestion

interface SuggestionOwner {

    fun suggestionClose()
    fun suggestionOne(query: String)
    fun suggestionTwo(businessSuggestion: BusinessSuggestion)
}
