package entities.data.auth

/**
 * Reply of the version check: valid is true while this build may still be used; otherwise message,
 * version and url describe the update to install.
 */
data class LastVersion(
	val valid: Boolean?,
	val message: String?,
	val version: String?,
	val url: String?
)
