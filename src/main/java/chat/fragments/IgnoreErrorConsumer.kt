/*
 * Rx error consumer that discards any error it receives, including null.
 */
package chat.fragments

import io.reactivex.functions.Consumer

object IgnoreErrorConsumer: Consumer<Throwable> {
	override fun accept(t: Throwable?) {}
}
