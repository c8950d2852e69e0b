/*
 * Adapts a no-argument Kotlin function to Callable, returning whatever it returns.
 */
package zenrolor.fragments.xpoint_details

import java.util.concurrent.Callable

private class CallableAdapter(private val function: () -> Any?) : Callable<Any?> {
    override fun call(): Any? {
        return function.invoke()
    }

}
