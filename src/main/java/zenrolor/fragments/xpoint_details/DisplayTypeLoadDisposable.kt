/*
 * Forwards invoke to the wrapped DisplayTypeLoad and returns its string or null unchanged.
 */
package zenrolor.fragments.xpoint_details

internal class DisplayTypeLoadDisposable(private val displayTypeLoad: DisplayTypeLoad) :
    () -> String? {
    override fun invoke(): String? {
        return displayTypeLoad.invoke()
    }
}
