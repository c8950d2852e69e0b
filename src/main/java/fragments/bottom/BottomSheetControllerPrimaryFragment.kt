/*
 * Holds one SupportBottomSheet handed in through nextFragment and displays it when showFirst runs,
 * reading "asRoot" from the arguments set by the front fragment. getState picks half-expanded for
 * root or BeamFragment entries and otherwise leaves the state alone. The remaining methods act on
 * the topmost child fragment or tag map actions as primary.
 */
package fragments.bottom

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetBehavior

import fragments.bottom.contracts.SupportBottomSheet

import kotlin.reflect.KType
import kotlin.reflect.full.createType

import map.MapActions

import zenrolor.fragments.beam.BeamFragment

class BottomSheetControllerPrimaryFragment : BottomSheetControllerFragment() {

    /**
     * Set before this controller is committed; if it was never set, showFirst shows nothing.
     */
    private var fragment: SupportBottomSheet? = null

    fun nextFragment(fragment: SupportBottomSheet) {
        this.fragment = fragment
    }

    override fun showFirst() {
        fragment?.let {
            // Missing arguments or key fall back to false, so the fragment is stacked rather than
            // shown as root.
            val asRoot = arguments?.getBoolean("asRoot") ?: false
            showFragment(it, asRoot)
        }
    }

    override fun getState(currentFragment: Fragment?, nextFragment: Fragment, asRoot: Boolean): Int? {
        // Null keeps the sheet in its current state, e.g. asRoot false with a non-Beam fragment.
        return if (asRoot || nextFragment is BeamFragment) {
            BottomSheetBehavior.STATE_HALF_EXPANDED
        } else {
            null
        }
    }

    override fun hideLastFragment() {
        parent?.closeAll(false)
    }

    fun leavePrimary() {
        // Needs at least one child fragment, because last() throws on an empty list.
        val top = childFragmentManager.fragments.last()
        if (top is SupportBottomSheet) {
            top.leave()
        }
    }

    fun appear() {
        val top = childFragmentManager.fragments.last()
        if (top is SupportBottomSheet) {
            top.appear()
        }
    }

    fun closeFragmentByType(type: KType) {
        val actualFragmentsList = childFragmentManager.fragments
        val first = actualFragmentsList.last()
        // Only the topmost child is compared, so a matching type lower in the stack stays open.
        if (first::class.createType() == type) {
            hideFragment()
        }
    }

    override fun executeMapAction(action: MapActions, data: Bundle?) {
        // With null data nothing is tagged and the action is passed on unchanged.
        data?.putBoolean("key_is_primary", true)
        super.executeMapAction(action, data)
    }

    override fun isExpanded() = parent?.getState() == BottomSheetBehavior.STATE_EXPANDED
}
