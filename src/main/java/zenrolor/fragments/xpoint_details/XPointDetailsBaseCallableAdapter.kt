/*
 * Wraps a lambda as a Callable whose call() returns the lambda's result.
 */
package zenrolor.fragments.xpoint_details

import java.util.concurrent.Callable

class XPointDetailsBaseCallableAdapter(private val function: () -> Any?) : Callable<Any?> {
    override fun call() = function()
}
