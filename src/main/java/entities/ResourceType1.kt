/*
 * Type and name string pair with data-class equality and copy.
 */
package entities

data class ResourceType1(
        val type: String,
        val name: String
)
