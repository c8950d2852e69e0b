/*
 * Adds a string property to a Gson object only when it is non-null and non-empty.
 */
package extensions

import com.google.gson.JsonObject

fun JsonObject.addPropertyIfNotEmpty(key: String, value: String?) {
    if (!value.isNullOrEmpty())
        addProperty(key, value)
}
