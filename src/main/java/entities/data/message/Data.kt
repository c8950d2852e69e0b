/*
 * Carries an id with a Long timestamp, used as Callback's response.
 */
package entities.data.message

data class Data(
    val id: String,
    val timestamp: Long
)
