/*
 * Adapts a single-argument Kotlin function to an RxJava Consumer.
 */
package zenrolor.fragments.create_xpoint

import io.reactivex.functions.Consumer

internal class XPointStepVirtualStoreFragmentSamConsumer<T>(private val function: ((T) -> Unit)): Consumer<T> {
    override fun accept(t: T) {
        function(t)
    }
}
