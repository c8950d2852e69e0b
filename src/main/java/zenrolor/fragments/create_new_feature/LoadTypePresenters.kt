/*
 * Builds the list of selectable types from a raw JSON resource. Each entry's key and value are
 * paired with a drawable named by the prefix plus the key.
 */
package zenrolor.fragments.create_new_feature

import com.google.gson.Gson

import entities.ResourceType

import net.talrolor.xmap.R

import zenrolor.models.TypePresenter

internal class LoadTypePresenters(private val owner: CreateNewFeatureStep1Fragment) : () -> ArrayList<TypePresenter> {
    override fun invoke(): ArrayList<TypePresenter> {
        // Gson needs the token's full generic type so that it yields ResourceType elements rather
        // than untyped maps.
        val types = owner.resources.openRawResource(owner.resourceTypesId()).bufferedReader().use { it.readText() }.run {
            Gson().fromJson<MutableList<ResourceType>>(this, ResourceTypeListToken().type)
        }.run {
            ArrayList<TypePresenter>().apply {
                this@run.forEach {
                    add(TypePresenter(it.key, it.value, try {
                        // getIdentifier returns 0 when no drawable matches, such as when the
                        // prefix is joined to an unknown key, so the generic icon is used instead.
                        owner.resources.getIdentifier(owner.prefix() + it.key, "drawable", owner.context?.packageName)
                            .takeIf { id -> id != 0 } ?: R.drawable.icon_android  // icon
                    } catch (ne: Exception) {
                        ne.printStackTrace()
                        R.drawable.icon_android  // icon back up
                    }))
                }
            }
        }

        return types
    }

}
