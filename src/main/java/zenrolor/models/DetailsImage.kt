/*
 * Pairs a URL with a DetailsImageType telling what kind of item it is.
 */
package zenrolor.models

data class DetailsImage(val type: DetailsImageType, val imageUrl: String)
