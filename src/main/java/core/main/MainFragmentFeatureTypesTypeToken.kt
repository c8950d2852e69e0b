/*
 * Gson type token for reading a JSON array as a List of ResourceType.
 */
package core.main

import com.google.gson.reflect.TypeToken

import entities.ResourceType

class MainFragmentFeatureTypesTypeToken internal constructor() : TypeToken<List<ResourceType>>()
