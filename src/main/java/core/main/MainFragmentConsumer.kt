/*
 * Adapts a Kotlin lambda to an RxJava Consumer, passing each received value through unchanged.
 */
package core.main

import io.reactivex.functions.Consumer

internal class MainFragmentConsumer(private val function: (Any?) -> Unit) : Consumer<Any?> {
    override fun accept(value: Any?) {
        function(value)
    }
}
