/*
 * Delegates to the wrapped loader and returns its list unchanged.
 */
package events.create_event_v2

internal class LoadFromRawResourcesRef(private val load: LoadFromRawResources) : () -> ArrayList<String> {

	override fun invoke(): ArrayList<String> {
		return load.invoke()
	}
}
