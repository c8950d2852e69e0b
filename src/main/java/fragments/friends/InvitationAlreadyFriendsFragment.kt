/*
 * Shows a static invitation layout whose only action, the close button, finishes the hosting
 * activity without setting a result and without a transition animation.
 */
package fragments.friends

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.button.MaterialButton
import fragments.BaseFragment
import net.talrolor.xmap.R

class InvitationAlreadyFriendsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root: View = inflater.inflate(R.layout.invitation_already_friends, container, false)
        val closeWindowButton: MaterialButton? = root.findViewById(net.talrolor.calldoctors.R.id.close_window)
        closeWindowButton?.setOnClickListener {
            closeWindowFromInvite()
        }

        return root
    }

    private fun closeWindowFromInvite() {
        // Nothing happens if the fragment is no longer attached to an activity.
        activity?.let { act ->
            act.finish()
            act.overridePendingTransition(0, 0)
        }
    }

}
