/*
 * Handles the friend-removal result count: above zero clears isFriend and rebuilds the toolbar,
 * while zero or negative shows a generic error.
 */
package chat.fragments

import net.talrolor.xmap.R

internal class RemoveFriendOnSuccess(
    private val fragment: PrivateChatBaseFragment
) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        if (p1 > 0) {
            fragment.isFriend = false
            fragment.setupToolbarItems()
        } else {
            fragment.showMessageChat(R.string.an_error_occurred_while_processing_the_request)
        }
    }
}
