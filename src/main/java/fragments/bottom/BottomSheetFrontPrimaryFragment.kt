/*
 * Runs the primary sheet, whose base child is a CommunicationFragment tagged
 * "CommunicationFragment" in R.id.front. The first showFragment makes that child leave and pushes
 * a BottomSheetControllerPrimaryFragment over it on the back stack, and later calls are forwarded
 * to that controller. deletePrimary drops the controller so the communication fragment is on top
 * again; closeAll, lastOneLeft and openCalls rely on it. leavePrimary and unlock turn swiping off
 * and on through OverlapBottomSheetBehavior, and sign-in or sign-out rebuilds the communication
 * fragment.
 */
package fragments.bottom

import android.os.Bundle
import android.os.Parcelable
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetBehavior

import extensions.getFloatBest

import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.BottomSheetFrontPrimary
import fragments.bottom.contracts.SupportBottomSheet
import fragments.tabs.CommunicationFragment

import kotlin.reflect.KType

import net.talrolor.xmap.R

import utils.OverlapBottomSheetBehavior

class BottomSheetFrontPrimaryFragment : BottomSheetFrontFragment(), BottomSheetFrontPrimary {

    /**
     * The tag lets getCommunicationFragment find it while a controller covers R.id.front.
     */
    override fun frontFragment() {
        childFragmentManager
            .beginTransaction()
            .add(
                R.id.front,
                CommunicationFragment.newInstance(false, null),
                "CommunicationFragment"
            )
            .commit()
    }

    override fun initBottomSheetBehavior(bottomSheetBehavior: BottomSheetBehavior<View>) {
        bottomSheetBehavior.apply {
            // Not hideable, so the sheet never goes below its peek height.
            isHideable = false
            halfExpandedRatio = resources.getFloatBest(
                R.integer.bottom_sheet_half_expanded_ratio_primary
            )
            peekHeight = resources.getDimension(R.dimen.bottom_sheet_primary_peek_height).toInt()
        }
    }

    /**
     * Added to the back stack so a pop removes the controller and replays the exit animations.
     */
    fun createController(fragment: SupportBottomSheet, asRoot: Boolean) {
        childFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right
            )
            .add(
                R.id.front,
                BottomSheetControllerPrimaryFragment().apply {
                    arguments = Bundle().apply { putBoolean("asRoot", asRoot) }
                    // Passed as a field, not as an argument; the controller's showFirst reads it.
                    nextFragment(fragment)
                }
            )
            .addToBackStack(null)
            .commit()
    }

    override fun openRecentMessages() {
        getCommunicationFragment()?.onRecentMessages()
    }

    /**
     * Always returns false after restoring the communication fragment and dropping the controller.
     */
    override fun lastOneLeft(): Boolean {
        getCommunicationFragment()?.appear()
        (behavior as OverlapBottomSheetBehavior<View>?)?.isSwipeEnabled = true
        childFragmentManager.popBackStack()
        deletePrimary()
        return false
    }

    override fun expand() {
        val bottomSheetBehavior = behavior ?: return
        // Only a collapsed sheet moves up; half-expanded and expanded stay as they are.
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        }
    }

    //finishing is allowed only once the sheet is collapsed, otherwise it gets collapsed first
    override fun canFinish(): Boolean {
        // If the front allows finishing while half-expanded, the sheet collapses and false is
        // returned; the next call, now collapsed, returns true.
        if (super.canFinish()) {
            val bottomSheetBehavior = behavior
            if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED) {
                return true
            }
            behavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        return false
    }

    override fun showFragment(fragment: SupportBottomSheet, asRoot: Boolean, newState: Int?) {
        super.showFragment(fragment, asRoot, newState)
        val actualFragment = childFragmentManager.findFragmentById(R.id.front)
        // With a controller already present, the request goes to its stack; with only the
        // communication fragment, the first controller is created; with no child, nothing happens.
        if (actualFragment is BottomSheetController) {
            actualFragment.showFragment(fragment, asRoot, newState)
        } else if (actualFragment is CommunicationFragment) {
            actualFragment.leave()
            //Create controller supporting back stack
            createController(fragment, asRoot)
        }
    }

    override fun leavePrimary() {
        (behavior as? OverlapBottomSheetBehavior<View>)?.isSwipeEnabled = false
        val fragment = childFragmentManager.findFragmentById(R.id.front)
        when (fragment) {
            is CommunicationFragment -> fragment.leave()
            is BottomSheetControllerPrimaryFragment -> fragment.leavePrimary()
        }
    }

    override fun unlock() {
        val fragment = childFragmentManager.findFragmentById(R.id.front)
        when (fragment) {
            is CommunicationFragment -> fragment.appear()
            is BottomSheetControllerPrimaryFragment -> fragment.appear()
        }
        (behavior as OverlapBottomSheetBehavior<View>?)?.isSwipeEnabled = true
    }

    override fun openCalls() {
        // The controller is dropped first so the calls view of the communication fragment shows.
        deletePrimary()
        getCommunicationFragment()?.openCalls()
        if (behavior?.state == BottomSheetBehavior.STATE_COLLAPSED) {
            behavior?.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        }
    }

    override fun onSignIn(additional: Parcelable?) = replace(true, additional)

    override fun onSignOut() {
        closeAll(false)
        replace(false, null)
    }

    override fun closeFragmentByType(type: KType) {
        val actualFragment = childFragmentManager.findFragmentById(R.id.front)
        if (actualFragment is BottomSheetControllerPrimaryFragment) {
            actualFragment.closeFragmentByType(type)
        }
    }

    /**
     * With the communication fragment on top, it is swapped at once; commitAllowingStateLoss lets
     * this happen after the state is saved.
     */
    private fun replace(justSigned: Boolean, additional: Parcelable?) {
        val actualFragment = childFragmentManager.findFragmentById(R.id.front)
        if (actualFragment is CommunicationFragment) {
            childFragmentManager
                .beginTransaction()
                .replace(
                    R.id.front, CommunicationFragment.newInstance(justSigned, additional),
                    "CommunicationFragment"
                )
                .commitAllowingStateLoss()
        } else if (actualFragment is BottomSheetControllerPrimaryFragment) {
            // A controller is still present, e.g. because deletePrimary's commit has not run yet.
            // The retry waits for any direct child to be destroyed, unregisters itself, and tries
            // again; if a controller is still there it waits once more.
            childFragmentManager.registerFragmentLifecycleCallbacks(
                object : FragmentManager.FragmentLifecycleCallbacks() {
                    override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                        childFragmentManager.unregisterFragmentLifecycleCallbacks(this)
                        replace(justSigned, additional)
                    }
                },
                false
            )
        }
    }

    override fun closeAll(collapse: Boolean) {
        getCommunicationFragment()?.appear()
        // Collapsing is optional; onSignOut passes false and keeps the sheet where it is.
        if (collapse) {
            behavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        deletePrimary()
    }

    private fun deletePrimary() {
        val actualFragment = childFragmentManager.findFragmentById(R.id.front)
        if (actualFragment is BottomSheetControllerPrimaryFragment) {
            // The removal plus the pop undo the transaction added by createController.
            childFragmentManager.beginTransaction().remove(actualFragment).commit()
            childFragmentManager.popBackStack()
        }
    }

    /**
     * Looked up by tag rather than by R.id.front, because a controller may be on top of it.
     */
    private fun getCommunicationFragment() = childFragmentManager.findFragmentByTag(
        "CommunicationFragment"
    ) as? CommunicationFragment

    override fun noOneLeft() = true
    override fun onCollapsed() {}
    override fun isExpanded() = behavior?.state == BottomSheetBehavior.STATE_EXPANDED
}
