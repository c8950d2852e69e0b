/*
 * Adapts a Kotlin error callback to RxJava's Consumer, passing each Throwable on unchanged.
 */
package discover

import io.reactivex.functions.Consumer

internal class DiscoverFeedErrorConsumer(private val onError: (Throwable) -> Unit) : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        onError.invoke(it)
    }
}
