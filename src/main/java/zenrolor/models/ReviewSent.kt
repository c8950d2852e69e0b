/*
 * Flat review record carrying a userid string where Review holds an Author.
 */
package zenrolor.models

data class ReviewSent(
    val id: String,
    val userid: String,
    val xpointid: String,
    val message: String,
    val rating: Int,
    val ip: String,
    val addedon: String,
    val updatedon: String
)
