/*
 * Adds closing all, reading state, view-created notice and callback-driven state changes to
 * fronts.
 */
package fragments.bottom.contracts

interface BottomSheetFront: CommonFrontController {
    fun closeAll(collapse: Boolean)
    fun getState(): Int?
    fun onFragmentViewCreated(state: Int)
    fun setStateWithCallback(newState: Int, onStateChanged: () -> Unit)
}
