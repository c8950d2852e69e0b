/*
 * Error callback that delegates to PrintErrorAction, which prints the stack trace.
 */
package chat.fragments

object OnErrorReference: (Throwable) -> Unit {
	override fun invoke(exception: Throwable) {
		PrintErrorAction(exception)
	}
}
