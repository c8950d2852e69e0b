/*
 * Adapts a Kotlin function to an RxJava Consumer for subscribe calls.
 */
package zenrolor.fragments.xpoint_details

import io.reactivex.functions.Consumer

internal class XPointDetailsBaseConsumerAdapter<T>(private val function: (T) -> Unit) : Consumer<T> {
    override fun accept(value: T) = function(value)
}
