/*
 * Delegates every error to the shared DisplayTypeOnError object, which prints its stack trace.
 */
package zenrolor.fragments.xpoint_details

internal class DisplayTypeOnErrorDisposable : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        DisplayTypeOnError.invoke(error)
    }
}
