/*
 * Adapts a Kotlin function to an RxJava Function that maps a Throwable to a value of T.
 */
package zenrolor.fragments.create_xpoint

import io.reactivex.functions.Function

internal class XPointStepVirtualStoreFragmentSamFunction<T>(private val function: (Throwable) -> T): Function<Throwable, T> {
    override fun apply(t: Throwable): T {
        return function(t)
    }
}
