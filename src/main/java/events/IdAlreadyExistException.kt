/*
 * Checked exception type with no message, for an identifier that already exists.
 */
package events

internal class IdAlreadyExistException : Exception()
