/*
 * Controls the secondary sheet, which is cleared instead of closed. onCollapsed removes every
 * child and pops the "secondary" back stack, and returns the first child's arguments so a caller
 * can rebuild it. Hiding the last fragment collapses the parent sheet, and map actions are tagged
 * as not primary.
 */
package fragments.bottom

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetBehavior

import map.MapActions

import zenrolor.fragments.beam.BeamFragment

class BottomSheetControllerSecondaryFragment : BottomSheetControllerFragment() {

    fun onCollapsed(): Bundle? {
        val fragments = childFragmentManager.fragments
        val first = fragments.firstOrNull()
        // Read before the removal is committed, while the first child is still listed.
        val arguments = first?.arguments
        val transaction = childFragmentManager.beginTransaction()
        for (fragment in fragments) {
            transaction.remove(fragment)
        }
        transaction.commit()
        // The inclusive flag also pops the entry named "secondary" itself, not just the entries
        // above it.
        childFragmentManager.popBackStack("secondary", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        return arguments
    }

    override fun hideLastFragment() {
        parent?.setState(BottomSheetBehavior.STATE_COLLAPSED)
    }

    override fun getState(currentFragment: Fragment?, nextFragment: Fragment, asRoot: Boolean): Int? {
        // The first fragment opens at half-expanded, and so does any BeamFragment; a later
        // non-Beam fragment gets null and keeps the current state.
        if (currentFragment == null || nextFragment is BeamFragment) {
            return BottomSheetBehavior.STATE_HALF_EXPANDED
        }
        return null
    }

    override fun executeMapAction(action: MapActions, data: Bundle?) {
        data?.putBoolean("key_is_primary", false)
        super.executeMapAction(action, data)
    }

    override fun isExpanded() = parent?.getState() == BottomSheetBehavior.STATE_EXPANDED
}
