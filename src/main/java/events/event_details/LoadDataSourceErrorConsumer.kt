package events.event_details

import io.reactivex.functions.Consumer

// Forwards errors from the data source to the given handler
internal class LoadDataSourceErrorConsumer<T>(private val onError: (Throwable) -> Unit) : Consumer<Throwable> {
    /**
     * Adapts a Kotlin lambda to RxJava's Consumer so it can be passed to subscribe.
     */
    override fun accept(error: Throwable) {
        onError(error)
    }
}
