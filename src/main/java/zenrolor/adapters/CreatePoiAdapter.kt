/*
 * Maps pager positions to newly built Poi step fragments and shares only the address step with the
 * business flow.
 */
package zenrolor.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import zenrolor.fragments.create_poi.PoiStepAdvancedFragment
import zenrolor.fragments.create_poi.PoiStepBaseFragment
import zenrolor.fragments.create_poi.PoiStepContactsFragment
import zenrolor.fragments.create_poi.PoiStepPhotoFragment
import zenrolor.fragments.create_poi.PoiStepXSitesFragment
import zenrolor.fragments.create_xpoint.XPointStepAddressFragment

class CreatePoiAdapter(fm: FragmentManager, size: Int) :
    CreateXPointAdapter(fm, size) {
    /**
     * Positions 5 and above all fall to the contacts step, so a size of 6 shows each step once. A
     * new fragment is created on every call.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> PoiStepBaseFragment()
        1 -> XPointStepAddressFragment()
        2 -> PoiStepAdvancedFragment()
        3 -> PoiStepPhotoFragment()
        4 -> PoiStepXSitesFragment()
        else -> PoiStepContactsFragment()
    }
}
