/*
 * Supplies the pages of a multi-step pager by mapping each position to a newly built step
 * fragment. Business-specific steps are mixed with the shared address, advanced and photo steps,
 * and the page count and titles come from the base adapter.
 */
package zenrolor.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import zenrolor.fragments.create_business.BusinessStepAppFragment
import zenrolor.fragments.create_business.BusinessStepBaseFragment
import zenrolor.fragments.create_business.BusinessStepContactsFragment
import zenrolor.fragments.create_business.BusinessStepXSitesFragment
import zenrolor.fragments.create_xpoint.XPointStepAddressFragment
import zenrolor.fragments.create_xpoint.XPointStepAdvancedFragment
import zenrolor.fragments.create_xpoint.XPointStepPhotoFragment

class CreateBusinessAdapter(fm: FragmentManager, size: Int) :
    CreateXPointAdapter(fm, size) {
    /**
     * Positions 6 and above all yield the contacts step, so a size of 7 shows each step once.
     * Every call builds a new instance, and that includes title lookups.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> BusinessStepBaseFragment()
        1 -> XPointStepAddressFragment()
        2 -> XPointStepAdvancedFragment()
        3 -> XPointStepPhotoFragment()
        4 -> BusinessStepAppFragment()
        5 -> BusinessStepXSitesFragment()
        else -> BusinessStepContactsFragment()
    }
}
