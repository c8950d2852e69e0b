/*
 * Holds a URL with a Long time value, compared by value as a data class.
 */
package entities

data class Impression(val url: String, val time: Long)
