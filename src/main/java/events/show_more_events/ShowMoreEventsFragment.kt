/*
 * Opens event details as a full fragment added over R.id.container on the back stack.
 */
package events.show_more_events

import android.os.Bundle

import events.event_details.EventDetailsFragment

import net.talrolor.xmap.R

class ShowMoreEventsFragment : ShowMoreEventsBase() {


    override fun openEventDetails(data: Bundle) {
        // fragmentManager is null when the fragment is detached; in that case nothing opens.
        val fragmentManager = fragmentManager ?: return
        val details = EventDetailsFragment()
        details.arguments = data
        fragmentManager.beginTransaction()
            .add(R.id.container, details)
            .addToBackStack(null)
            .commit()
    }
}
