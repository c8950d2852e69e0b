/*
 * Wraps a Kotlin lambda as an RxJava Function that maps each item through it.
 */
package zenrolor.fragments.create_xpoint

import io.reactivex.functions.Function

internal class FunctionAdapter(private val function: (Any) -> Any) : Function<Any, Any> {
    override fun apply(t: Any): Any {
        return function.invoke(t)
    }
}
