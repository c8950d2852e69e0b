/*
 * Pairs a nullable sid with a nullable Error; either may be absent.
 */
package entities.data.signal

data class CID (
    val sid: String?,
    val error: Error?
)
