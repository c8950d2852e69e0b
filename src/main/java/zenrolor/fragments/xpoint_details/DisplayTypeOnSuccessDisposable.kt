/*
 * Passes the received string unchanged to the wrapped DisplayTypeOnSuccess, which shows it in
 * txtType.
 */
package zenrolor.fragments.xpoint_details

internal class DisplayTypeOnSuccessDisposable(private val displayTypeOnSuccess: DisplayTypeOnSuccess) : (String?) -> Unit {
    override fun invoke(type: String?) {
        displayTypeOnSuccess.invoke(type)
    }
}
