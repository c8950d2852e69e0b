/*
 * String keys for bottom-sheet flags and action names marking when a search starts and finishes.
 */
package fragments.bottom

object BottomSheetConstants {
    const val keyHalf = "key_half"
    const val keyIsPrimary = "key_is_primary"
    const val keyIsNestedScrollEnabled = "isNestedScrollingEnabled"
    const val actionSearchStarted = "action_search_started"
    const val actionSearchFinished = "action_search_finished"
}
