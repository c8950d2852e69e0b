/*
 * Reads a raw JSON resource of the fragment into a list of ResourceType, then returns the value of
 * the first entry whose key matches, or null when none matches.
 */
package zenrolor.fragments.xpoint_details

import com.google.gson.Gson

import entities.ResourceType

internal class DisplayTypeLoad(private val detailsFragment: HelpRequestIncidentDetailsFragmentBase, private val id: Int, private val key: String) : () -> String? {
    override fun invoke(): String? {
        val sourceTypes = Gson().fromJson<List<ResourceType>>(
            detailsFragment.resources
                .openRawResource(id).bufferedReader().use { it.readText() }, DisplayTypeSourceTypesToken().type)
        val sourceType = sourceTypes.find { type -> type.key == key }
        return sourceType?.value
    }
}
