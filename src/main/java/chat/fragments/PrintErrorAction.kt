/*
 * Error callback that prints the throwable's stack trace.
 */
package chat.fragments

object PrintErrorAction: (Throwable) -> Unit {
	override fun invoke(exception: Throwable) {
		exception.printStackTrace()
	}
}
