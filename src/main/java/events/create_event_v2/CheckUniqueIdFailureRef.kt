/*
 * Forwards each error unchanged to the wrapped CheckUniqueIdFailure handler.
 */
package events.create_event_v2

internal class CheckUniqueIdFailureRef(private val onFailCheckId: CheckUniqueIdFailure) : (Throwable) -> Unit {

	override fun invoke(value: Throwable) {
		onFailCheckId.invoke(value)
	}
}
