/*
 * Pairs a status string with a Data payload of id and timestamp.
 */
package entities.data.message

data class Callback(
    val response: Data,
    val status: String
)
