/*
 * Adds fragment hiding and title refreshing to the common front-controller contract.
 */
package fragments.bottom.contracts

interface BottomSheetController: CommonFrontController {
    fun hideFragment()
    fun updateTitle()
}
