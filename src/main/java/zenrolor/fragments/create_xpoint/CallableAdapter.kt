/*
 * Wraps a Kotlin lambda as a Callable that returns the lambda's result.
 */
package zenrolor.fragments.create_xpoint

import java.util.concurrent.Callable

internal class CallableAdapter(private val function: () -> Any) : Callable<Any> {
    override fun call(): Any {
        return function.invoke()
    }

}
