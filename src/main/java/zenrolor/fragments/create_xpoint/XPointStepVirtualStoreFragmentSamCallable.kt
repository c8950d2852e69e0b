/*
 * Adapts a no-argument Kotlin function to a java.util.concurrent Callable.
 */
package zenrolor.fragments.create_xpoint

import java.util.concurrent.Callable

internal class XPointStepVirtualStoreFragmentSamCallable<T>(private val function: () -> T) : Callable<T> {
    override fun call(): T = function()
}
