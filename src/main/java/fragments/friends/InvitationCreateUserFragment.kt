/*
 * Shows an invitation screen whose register button finishes the hosting activity. It returns
 * RESULT_OK with an openRegisterFromInvite action, plus the invitation user id and code copied
 * from the fragment arguments.
 */
package fragments.friends

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.button.MaterialButton
import fragments.BaseFragment
import net.talrolor.xmap.R

class InvitationCreateUserFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root: View = inflater.inflate(R.layout.invitation_create_account, container, false)
        val registerInvitationButton: MaterialButton? = root.findViewById(R.id.register_from_invitation)
        registerInvitationButton?.setOnClickListener {
            openRegistrationFromInvite()
        }
        return root
    }

    private fun openRegistrationFromInvite() {
        // Does nothing once the fragment is detached from its activity.
        activity?.let { act ->
            val intent = Intent()
            intent.action = "openRegisterFromInvite"
            // Missing arguments or keys give null extras, so the result still arrives but without
            // the id or code.
            intent.putExtra("invitationUserId",
                    arguments?.getString("invitationUserId"))
            intent.putExtra("invitationCode",
                    arguments?.getString("invitationCode"))
            act.setResult(Activity.RESULT_OK, intent)
            act.finish()
            act.overridePendingTransition(0, 0)
        }
    }
}
