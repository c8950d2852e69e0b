/*
 * Shows XPoint details as a regular fragment and opens each related screen by adding a new
 * fragment into R.id.container on the back stack, so Back returns to these details. Each action
 * first goes to an optional IOnActionHappened listener. For the deletion action, the screen then
 * closes itself by popping the back stack. Actions arriving through caught go through the same
 * onActionHappened path.
 */
package zenrolor.fragments.xpoint_details

import android.os.Bundle

import androidx.fragment.app.Fragment

import chat.fragments.BusinessChatFragment

import events.event_details.EventDetailsFragment
import events.show_more_events.ShowMoreEventsFragment

import fragments.business_contacts.BusinessContactsFragment
import fragments.profile.ProfileContactFragment

import net.talrolor.xmap.R

import zenrolor.fragments.RatesFragment
import zenrolor.interfaces.IOnActionHappened

class XPointDetailsFragment : XPointDetailsBase() {

    private var listener: IOnActionHappened? = null


    override fun onActionHappened(action: String, data: Bundle?) {
        // The listener, when set, sees every action, including the deletion, before this fragment
        // reacts to it.
        if (listener != null) {
            listener?.caught(action, data)
        }

        when (action) {
            "action_on_x_point_deleted" -> {
                val fragmentManager = fragmentManager
                // Pops only when there is a back-stack entry and the last fragment held by the
                // manager is an XPointDetailsFragment, so deletion never pops some other screen.
                if (fragmentManager != null && fragmentManager.backStackEntryCount > 0) {
                    val fragments = fragmentManager.fragments
                    val lastFragment = fragments.last()
                    if (lastFragment is XPointDetailsFragment) {
                        fragmentManager.popBackStack()
                    }
                }
            }
        }
    }

    /**
     * Runs the base handling first, then treats the caught action exactly like one raised here, so
     * a deletion reported elsewhere also closes this screen.
     */
    override fun caught(action: String, data: Bundle?) {
        super.caught(action, data)
        onActionHappened(action, data)
    }

    override fun openEventDetails(data: Bundle) {
        val newFragment = EventDetailsFragment()
        newFragment.arguments = data
        showFragment(newFragment)
    }

    override fun openContacts(data: Bundle) {
        val newFragment = BusinessContactsFragment()
        newFragment.arguments = data
        showFragment(newFragment)
    }

    override fun openProfile(data: Bundle) {
        val newFragment = ProfileContactFragment()
        newFragment.arguments = data
        showFragment(newFragment)
    }

    override fun openMoreEvents(data: Bundle) {
        val newFragment = ShowMoreEventsFragment()
        newFragment.arguments = data
        showFragment(newFragment)
    }

    override fun openChat(data: Bundle) {
        val newFragment = BusinessChatFragment()
        newFragment.arguments = data
        showFragment(newFragment)
    }

    override fun openRates(data: Bundle) {
        val newFragment = RatesFragment()
        newFragment.arguments = data
        showFragment(newFragment)
    }

    /**
     * With no fragment manager, for example when detached, nothing is shown. Otherwise the
     * fragment is added on top of R.id.container without replacing this one, and
     * addToBackStack(null) lets Back remove it.
     */
    private fun showFragment(fragment: Fragment) {
        val fragmentManager = fragmentManager
        fragmentManager?.beginTransaction()
            ?.add(R.id.container, fragment)
            ?.addToBackStack(null)
            ?.commit()
    }

}
