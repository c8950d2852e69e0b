/*
 * Wraps a single nullable string field named local.
 */
package zenrolor.models

data class ResponseSimpleStr (val local: String?)
