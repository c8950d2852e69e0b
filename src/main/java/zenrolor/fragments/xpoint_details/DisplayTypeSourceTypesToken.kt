/*
 * Captures the generic List of ResourceType at runtime so Gson can deserialize into it.
 */
package zenrolor.fragments.xpoint_details

import com.google.gson.reflect.TypeToken

import entities.ResourceType

internal class DisplayTypeSourceTypesToken : TypeToken<List<ResourceType>>() {
}
