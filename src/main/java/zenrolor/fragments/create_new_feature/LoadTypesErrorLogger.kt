/*
 * Error callback for type loading that only prints the stack trace.
 */
package zenrolor.fragments.create_new_feature

internal object LoadTypesErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        error.printStackTrace()
    }
}
