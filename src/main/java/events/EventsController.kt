package events

import fragments.bottom.contracts.SupportBottomSheet

/**
 * A contract for refreshing event content and reacting to a chosen SupportBottomSheet option.
 */
interface EventsController {
    fun refresh()

    fun onSelected(option: SupportBottomSheet)
}
