/*
 * Wraps a Kotlin function as a Callable that returns whatever the function returns.
 */
package zenrolor.activities

import java.util.concurrent.Callable

internal class CallableAdapter(private val function: () -> Any?) : Callable<Any?> {
    override fun call() : Any? {
        return function.invoke()
    }
}
