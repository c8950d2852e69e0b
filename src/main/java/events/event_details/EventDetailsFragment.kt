/*
 * Shows event details as a full-screen fragment. Each action is offered to every fragment in its
 * manager that implements IOnActionHappened, and navigation uses back-stack transactions.
 */
package events.event_details

import android.os.Bundle
import fragments.profile.ProfileContactFragment
import net.talrolor.xmap.R
import zenrolor.interfaces.IOnActionHappened

class EventDetailsFragment : EventDetailsBase() {

    override fun onActionHappened(action: String, data: Bundle?) {
        val fragmentManager = fragmentManager ?: return
        // Actions are not broadcast at all while the back stack is empty.
        if (fragmentManager.backStackEntryCount <= 0) return
        for (fragment in fragmentManager.fragments) {
            if (fragment is IOnActionHappened) {
                fragment.caught(action, data)
            }
        }
        // Close this screen if it is on top when its event was deleted
        if (action == "action_on_event_deleted") {
            // The back stack is popped only when the manager's last listed fragment is an
            // EventDetailsFragment.
            val lastFragment = fragmentManager.fragments.last()
            if (lastFragment is EventDetailsFragment) {
                fragmentManager.popBackStack()
            }
        }
    }

    override fun openProfile(data: Bundle) {
        val contactFragment = ProfileContactFragment().also {
            it.arguments = data
        }
        val fm = fragmentManager ?: return
        // The contact screen is added on top of the container and placed on the back stack, so
        // Back returns here.
        fm.beginTransaction().add(R.id.container, contactFragment).addToBackStack(null).commit()
    }

    /**
     * Beam does nothing in this screen.
     */
    override fun beam() {}

}
