package entities.data.auth

import com.google.gson.annotations.SerializedName

/**
 * The identity server's discovery document; only the token endpoint is used.
 */
data class Configuration(
	@SerializedName("token_endpoint")
	val tokenEndPoint: String
)
