/*
 * Plain value type with data-class equality over two strings and a placeholder flag.
 */
package entities.data.common

data class Suggestion(
    val value: String,
    val data: String,
    val isPlaceholder: Boolean
)
