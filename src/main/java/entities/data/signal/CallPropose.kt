/*
 * Groups four required strings and a supportCharging flag into one immutable value.
 */
package entities.data.signal

data class CallPropose(
    val type: String,
    val accessToken: String,
    val bundleId: String,
    val receiver: String,
    val supportCharging : Boolean
)
