/*
 * Specializes the base front fragment for a secondary bottom sheet. It makes the sheet hideable,
 * reads its half-expanded ratio and peek height from resources, and hosts a
 * BottomSheetControllerSecondaryFragment in the front container. Collapse and show requests are
 * then forwarded to that controller.
 */
package fragments.bottom

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import extensions.getFloatBest
import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.SupportBottomSheet
import net.talrolor.xmap.R

class BottomSheetFrontSecondaryFragment: BottomSheetFrontFragment() {

    override fun isExpanded() = behavior?.state == BottomSheetBehavior.STATE_EXPANDED

    /**
     * Collapses the sheet instead of removing anything and reports false, while noOneLeft reports
     * true.
     */
    override fun lastOneLeft(): Boolean {
        behavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        return false
    }

    override fun noOneLeft(): Boolean {
        return true
    }

    /**
     * The collapse flag is ignored, so the sheet is collapsed in every case.
     */
    override fun closeAll(collapse: Boolean) {
        behavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    override fun initBottomSheetBehavior(behavior: BottomSheetBehavior<View>) {
        behavior.isHideable = true
        behavior.halfExpandedRatio = resources.getFloatBest(R.integer.bottom_sheet_half_expanded_ratio_secondary)
        behavior.peekHeight = resources.getDimension(R.dimen.bottom_sheet_secondary_peek_height).toInt()
    }

    override fun frontFragment() {
        childFragmentManager.beginTransaction().add(R.id.front, BottomSheetControllerSecondaryFragment()).commit()
    }

    override fun onCollapsed() {
        // Main receives null when the front container holds no secondary controller.
        main.onCollapseSecondary((childFragmentManager.findFragmentById(R.id.front) as? BottomSheetControllerSecondaryFragment)?.onCollapsed())
    }

    override fun showFragment(newFragment: SupportBottomSheet, asRoot: Boolean, newState: Int?) {
        // The base class handles the fragment first, then the controller gets the same arguments.
        super.showFragment(newFragment, asRoot, newState)
        (childFragmentManager.findFragmentById(R.id.front) as? BottomSheetController)?.showFragment(newFragment, asRoot, newState)
    }
}
