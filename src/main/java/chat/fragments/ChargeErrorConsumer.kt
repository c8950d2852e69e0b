/*
 * Receives errors from the charge-message insert and discards them silently.
 */
package chat.fragments

import io.reactivex.functions.Consumer

internal object ChargeErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {}
}
