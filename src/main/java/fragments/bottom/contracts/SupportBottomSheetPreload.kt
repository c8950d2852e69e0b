/*
 * Sheet fragment variant that is told when the bottom sheet is ready.
 */
package fragments.bottom.contracts

interface SupportBottomSheetPreload: SupportBottomSheet {
    fun onBottomSheetReady()
}
