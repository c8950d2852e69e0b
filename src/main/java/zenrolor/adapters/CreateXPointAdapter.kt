/*
 * Base pager adapter that fixes the page count at the constructor's size and takes each page title
 * from the step fragment that getItem returns.
 */
package zenrolor.adapters

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import zenrolor.fragments.StepBaseFragment

abstract class CreateXPointAdapter(fm: FragmentManager, private val size: Int) :
    FragmentPagerAdapter(fm) {
    override fun getCount(): Int = size

    /**
     * Every page fragment must extend StepBaseFragment, or this cast throws.
     */
    override fun getPageTitle(position: Int): CharSequence =
        (getItem(position) as StepBaseFragment).stepType.title
}
