package zenrolor.fragments.create_new_feature

import utils.Preference

/**
 * Values shared by the requests of the create screens.
 */
object ClientConstants {

    /**
     * The Authorization header of the signed-in user, read anew on every use.
     */
    val bearerToken = BearerToken()

    class BearerToken {
        /**
         * "appnettoken <access token>", the scheme of the edit endpoints; null while signed out.
         */
        val value: String?
            get() = Preference.getAccessToken()?.let { "appnettoken $it" }
    }
}
