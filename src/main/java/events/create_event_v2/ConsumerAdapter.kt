/*
 * Lets a Kotlin function serve as an RxJava Consumer of any value.
 */
package events.create_event_v2

import io.reactivex.functions.Consumer

internal class ConsumerAdapter(private val function: (Any?) -> Unit): Consumer<Any?> {

	override fun accept(value: Any?) {
		function.invoke(value)
	}
}
