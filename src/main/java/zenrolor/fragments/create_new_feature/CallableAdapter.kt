/*
 * Wraps a Kotlin lambda as a Callable; call returns whatever the lambda returns.
 */
package zenrolor.fragments.create_new_feature

import java.util.concurrent.Callable

internal class CallableAdapter(private val function: () -> Any?) : Callable<Any> {
    override fun call(): Any? = function()
}
