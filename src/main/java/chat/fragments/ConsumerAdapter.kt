/*
 * Wraps a Kotlin function as an RxJava Consumer, forwarding each value.
 */
package chat.fragments

import io.reactivex.functions.Consumer

internal class ConsumerAdapter(
    private val function: (Any?) -> Unit
) : Consumer<Any?> {
    override fun accept(t: Any?) {
        function(t)
    }
}
