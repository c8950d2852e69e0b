/*
 * Adapts a Kotlin function to an RxJava Consumer, passing each accepted item straight to it.
 */
package activities

import io.reactivex.functions.Consumer

internal class FunctionConsumer(private val function: (Any?) -> Unit) : Consumer<Any> {
    override fun accept(obj: Any?) {
        function.invoke(obj)
    }
}
