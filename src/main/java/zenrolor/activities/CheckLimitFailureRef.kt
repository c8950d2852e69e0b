/*
 * Forwards each error unchanged to the wrapped CheckLimitFailureHandler.
 */
package zenrolor.activities

internal class CheckLimitFailureRef(private val handler: CheckLimitFailureHandler) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) = handler.invoke(error)
}
