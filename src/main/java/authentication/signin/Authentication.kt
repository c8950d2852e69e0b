/*
 * Callbacks that the sign-in and sign-up screens call to move the flow forward, back or to
 * completion.
 */
package authentication.signin

import backup.Backup

interface Authentication {
	fun onBackClicked()
	fun onSignedIn(backups: List<Backup>?)
	fun onSignUp()
	fun onSignUpWithEmailStep1()
	fun onSignUpWithEmailStep2(token: String)
	fun onSignUpWithEmailVerification(token: String)
	fun onSignUpWithEmailVerification(email: String, userId: String)
}
