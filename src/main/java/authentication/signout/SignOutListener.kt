/*
 * Callbacks that the sign-out dialogs call on their host to report choices and outcome.
 */
package authentication.signout

interface SignOutListener {
    fun onSignOutConfirmed()
    fun signOutSuccess()
    fun signOutError(error: Throwable)
    fun signOutOnUnsavedDataAvailable()
    fun signOutWithBackup()
    fun signOutWithoutBackup()
}
