/*
 * Forwards each result string unchanged to the wrapped CheckUniqueIdSuccess handler.
 */
package events.create_event_v2

internal class CheckUniqueIdSuccessRef(private val onSuccessCheckId: CheckUniqueIdSuccess) : (String) -> Unit {

	override fun invoke(value: String) {
		onSuccessCheckId.invoke(value)
	}
}
