/*
 * Pairs a required status string with an optional reason.
 */
package entities.data.common

data class Beam(
    val status: String,
    val reason: String?
)
