/*
 * Declares show, hide and nullable Int state accessors for a primary and a secondary bottom sheet
 * slot.
 */
package core.main.contracts

import fragments.bottom.contracts.SupportBottomSheet

interface BottomNavigation {

    fun getPrimaryState(): Int?
    fun getSecondaryState(): Int?

    fun showPrimary(fragment: SupportBottomSheet, asRoot: Boolean, newState: Int?)
    fun showSecondary(fragment: SupportBottomSheet, asRoot: Boolean, newState: Int?)

    fun hidePrimary()
    fun hideSecondary()
}
