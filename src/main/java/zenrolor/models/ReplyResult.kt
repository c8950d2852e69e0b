/*
 * Immutable reply record of ids, message, integer rating, IP, added and updated strings.
 */
package zenrolor.models

data class ReplyResult(
    val id: String,
    val userid: String,
    val xpointid: String,
    val message: String,
    val rating: Int,
    val ip: String,
    val addedon: String,
    val updatedon: String,
    val replyto: String
)
