/*
 * Pages between two fragments the caller supplies: position 0 shows the first, and every other
 * position returns the same second instance.
 */
package zenrolor.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class CreateNewFeatureAdapter(
    fm: FragmentManager,
    size: Int,
    private val step1: Fragment,
    private val step2: Fragment
) : CreateXPointAdapter(fm, size) {
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> step1
        else -> step2
    }
}
