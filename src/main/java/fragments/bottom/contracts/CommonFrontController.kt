/*
 * Shared contract for bottom-sheet fronts and controllers: expansion and finish checks, state
 * setting, replacing or showing sheet fragments, publishing actions and running map actions.
 * showFragment defaults to non-root with null newState.
 */
package fragments.bottom.contracts

import android.os.Bundle
import androidx.fragment.app.Fragment
import map.MapActions

interface CommonFrontController {
    fun getCurrentExpandedRatio(): Float?
    fun canFinish(): Boolean
    fun isExpanded(): Boolean
    fun replaceTopFragment(fragment: SupportBottomSheet)
    fun setState(state: Int)
    fun publish(action: String, data: Bundle?)
    fun showFragment(newFragment: SupportBottomSheet, asRoot: Boolean = false, newState: Int? = null)
    fun getTopFragment(): Fragment?
    fun executeMapAction(action: MapActions, data: Bundle? = null)
}
