/*
 * Holds one review with its rating, optional author, optional nested reply and mutable upvote
 * state.
 */
package zenrolor.models

data class Review(
    val id: String,
    val xpointid: String,
    val message: String,
    val rating: Int,
    val ip: String,
    val addedon: String,
    val updatedon: String,
    val author: Author?,
    var reply: Review?,
    var upvotecount: Int,
    var upvotedbyuser: Boolean
) {

}
