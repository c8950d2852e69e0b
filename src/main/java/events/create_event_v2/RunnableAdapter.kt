/*
 * Wraps a no-argument Kotlin function so it can run as a Runnable.
 */
package events.create_event_v2

internal class RunnableAdapter(private val function: () -> Unit) : Runnable {

	override fun run() {
		function.invoke()
	}
}
