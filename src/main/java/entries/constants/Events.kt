/*
 * Event action name constant; its value equals its identifier.
 */
package entries.constants

object Events {

    const val actionOnChangeUrl = "actionOnChangeUrl"
}
