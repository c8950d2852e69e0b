/*
 * Gson type token that carries the generic type List of ResourceType.
 */
package zenrolor.fragments.create_new_feature

import com.google.gson.reflect.TypeToken

import entities.ResourceType

class ResourceTypeListToken : TypeToken<List<ResourceType>>()
