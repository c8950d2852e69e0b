/*
 * Wraps a Kotlin function so it can be passed where a Callable is required.
 */
package events.create_event_v2

import java.util.concurrent.Callable

internal class CallableAdapter(private val function: () -> Any?): Callable<Any?> {

	override fun call(): Any? {
		return function.invoke()
	}
}
