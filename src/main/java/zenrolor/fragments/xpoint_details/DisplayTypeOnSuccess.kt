/*
 * Writes the received string, possibly null, into the fragment's txtType view as its text.
 */
package zenrolor.fragments.xpoint_details

internal class DisplayTypeOnSuccess(private val detailsFragment: HelpRequestIncidentDetailsFragmentBase) : (String?) -> Unit {
    override fun invoke(type: String?) {
        detailsFragment.txtType.text = type
    }
}
