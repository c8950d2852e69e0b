/*
 * Rx consumer that discards an integer result, including a null one.
 */
package chat.fragments

import io.reactivex.functions.Consumer

object IgnoreIntegerResultConsumer: Consumer<Int> {
	override fun accept(t: Int?) {}
}
