/*
 * Adapts a Kotlin function to an RxJava Consumer and discards the function's result.
 */
package zenrolor.activities

import io.reactivex.functions.Consumer

internal class ConsumerAdapter(private val function: (Any?) -> Any?) : Consumer<Any?> {
    override fun accept(any: Any?) {
        function.invoke(any)
    }
}
