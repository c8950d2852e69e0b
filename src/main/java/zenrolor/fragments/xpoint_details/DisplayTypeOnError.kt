/*
 * Shared error handler that prints the stack trace of any failure passed in.
 */
package zenrolor.fragments.xpoint_details

internal object DisplayTypeOnError : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        error.printStackTrace()
    }
}
