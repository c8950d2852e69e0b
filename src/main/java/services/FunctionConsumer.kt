/*
 * Adapts a Kotlin function into an RxJava Consumer and discards the function's return value.
 */
package services

import io.reactivex.functions.Consumer

internal class FunctionConsumer(private val function: (Any) -> Any) : Consumer<Any> {
    override fun accept(value: Any) {
        function(value)
    }
}
