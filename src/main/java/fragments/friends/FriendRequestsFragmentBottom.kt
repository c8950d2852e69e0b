/*
 * Shows the friend requests list as a bottom sheet with no title and a divider, and it may always
 * finish; leave, caught and appear do nothing.
 */
package fragments.friends

import android.os.Bundle
import fragments.bottom.contracts.SupportBottomSheet

class FriendRequestsFragmentBottom : FriendRequestsFragment(),
        SupportBottomSheet {

    override fun getTitle(): String? {
        return null
    }

    override fun showDivider(): Boolean {
        return true
    }

    override fun canFinish(): Boolean {
        return true
    }

    override fun leave() {

    }

    override fun caught(action: String, data: Bundle?) {
    }

    override fun appear() {
    }
}
