/*
 * Adapts a single-argument Kotlin function to an RxJava Consumer, calling it once per accepted
 * item.
 */
package zenrolor.fragments.create_xpoint

import io.reactivex.functions.Consumer

class XPointStepVirtualStoreFragmentSamIConsumer<T>(private val function: ((T) -> Unit)): Consumer<T> {
    override fun accept(t: T) {
        function(t)
    }
}
