/*
 * Public variant that wraps a Kotlin function as an RxJava Consumer, passing values through.
 */
package chat.fragments

import io.reactivex.functions.Consumer

class PublicConsumerAdapter(
    private val function: (Any?) -> Unit
) : Consumer<Any?> {
    override fun accept(t: Any?) {
        function(t)
    }
}
