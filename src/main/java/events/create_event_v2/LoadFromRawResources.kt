/*
 * Reads a raw resource by id through the first event step's resources and parses its JSON text
 * into a list of strings with Gson.
 */
package events.create_event_v2

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal class LoadFromRawResources(
	private val eventStepOne: EventStepOne,
	private val id: Int
) : () -> ArrayList<String> {

	/**
	 * use closes the reader even when parsing throws.
	 */
	override fun invoke(): ArrayList<String> = eventStepOne.resources.openRawResource(id).bufferedReader().use {
		Gson().fromJson<ArrayList<String>>(it.readText(), object : TypeToken<ArrayList<String?>?>() {}.type)
	}
}
