/*
 * Adapts a callback taking a list of strings into an RxJava Consumer that passes each emitted list
 * to it.
 */
package events.create_event_v2

import io.reactivex.functions.Consumer

internal class LoadSuccessConsumer<T>(private val onSuccess: (ArrayList<String>) -> Unit): Consumer<ArrayList<String>> {

	override fun accept(value: ArrayList<String>) {
		onSuccess.invoke(value)
	}
}
