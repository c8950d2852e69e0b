package fragments.bottom.contracts

interface BottomSheetFront: CommonFrontController {
    fun closeAll(collapse: Boolean)
    /**
     * Nullable, so callers must handle the case where no state exists.
     */
    val state: Int?
    fun onFragmentViewCreated(state: Int)
    fun setStateWithCallback(newState: Int, onStateChanged: () -> Unit)
}
