package entities.data.auth

/**
 * Reply of the account creation; error is read only when success is false.
 */
data class Registration(
	val success: Boolean,
	val error: ErrorRegistration
)
