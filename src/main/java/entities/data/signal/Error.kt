/*
 * Pairs a numeric code with a reason string as an immutable value.
 */
package entities.data.signal

data class Error (
    val code: Int,
    val reason: String
)
