/*
 * Adapts a two-argument Kotlin lambda over Any into an RxJava BiFunction that returns the lambda's
 * result.
 */
package map

import io.reactivex.functions.BiFunction

internal class BiFunctionFromFunction(private val function: (Any, Any) -> Any) :
    BiFunction<Any, Any, Any> {
    override fun apply(t1: Any, t2: Any): Any {
        return function(t1, t2)
    }
}
