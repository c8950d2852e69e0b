/*
 * Supplies the step pages of the app creation wizard, reusing CreateXPointAdapter with the page
 * count given at construction. Its step list mixes its own fragments with the address and photo
 * steps from the XPoint wizard.
 */
package zenrolor.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import zenrolor.fragments.create_app.AppStepAdvancedFragment
import zenrolor.fragments.create_app.AppStepAppFragment
import zenrolor.fragments.create_app.AppStepBaseFragment
import zenrolor.fragments.create_app.AppStepContactsFragment
import zenrolor.fragments.create_app.AppStepXSitesFragment
import zenrolor.fragments.create_xpoint.XPointStepAddressFragment
import zenrolor.fragments.create_xpoint.XPointStepPhotoFragment

class CreateAppAdapter(fm: FragmentManager, size: Int) : CreateXPointAdapter(fm, size) {

    /**
     * Positions 0 to 5 map to base, address, advanced, photo, app and XSites. Any other position,
     * such as 6, gives the contacts step, and each call builds a new fragment.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> AppStepBaseFragment()
            1 -> XPointStepAddressFragment()
            2 -> AppStepAdvancedFragment()
            3 -> XPointStepPhotoFragment()
            4 -> AppStepAppFragment()
            5 -> AppStepXSitesFragment()
            else -> AppStepContactsFragment()
        }
    }
}
