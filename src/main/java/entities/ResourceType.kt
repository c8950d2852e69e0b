/*
 * Key and value string pair with data-class equality and copy.
 */
package entities

data class ResourceType(
        val key: String,
        val value: String
)
