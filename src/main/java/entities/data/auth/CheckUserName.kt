package entities.data.auth

/**
 * Reply of the username check: whether the name is taken, and the message to show when it is.
 */
data class CheckUserName(
	val isUsernameInUse: Boolean,
	val message: String?
)
