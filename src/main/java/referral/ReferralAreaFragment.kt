/*
 * Shows the referral area inside a bottom sheet run by the parent fragment, with buttons that open
 * the referees list, the referrers list or a system share sheet. All contact with the host goes
 * through the BottomSheetController taken in onAttach. onCreateView stores the title and then asks
 * the controller to refresh, and the controller reads it back through getTitle. Both lists are
 * opened through the same controller's showFragment.
 */
package referral

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.CommonFrontController
import fragments.bottom.contracts.SupportBottomSheet
import net.talrolor.xmap.R
import referral.referees.RefereesFragment
import referral.referrers.ReferrersFragment
import utils.Preference

class ReferralAreaFragment : Fragment(), SupportBottomSheet {

    private var bottomSheetController: BottomSheetController? = null

    private var title: String? = null

    override fun getTitle(): String? = title

    override fun onAttach(context: Context) {
        // The parent fragment must implement BottomSheetController; if there is no parent, or the
        // parent is of any other type, this cast throws, so this fragment cannot be attached on
        // its own.
        bottomSheetController = parentFragment as BottomSheetController

        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_referral_area, container, false)

        val referees: View = view.findViewById(R.id.referees)
        referees.setOnClickListener { onRefereesClick(it) }

        val referrers: View = view.findViewById(R.id.referrers)
        referrers.setOnClickListener { onReferrersClick(it) }

        val share: View = view.findViewById(R.id.share)
        share.setOnClickListener { onShare(it) }

        // getTitle returns null until this runs, and the title must be stored before updateTitle
        // so the controller reads the new value.
        title = getString(R.string.navigation_referral_area)
        bottomSheetController?.updateTitle()

        return view
    }

    private fun onRefereesClick(v: View) {
        bottomSheetController?.let {
            it.showFragment(RefereesFragment(), false)
        }
    }

    private fun onReferrersClick(v: View) {
        bottomSheetController?.let {
            it.showFragment(ReferrersFragment(), false)
        }
    }

    private fun onShare(v: View) {
        // Nothing is shared when no username is stored; otherwise the text carries a profile link
        // built from the username, and the chooser lets the user pick the target app each time.
        v.context.let { context ->
            Preference.getUsername(context)?.let { username ->
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_SUBJECT, "Share user")
                    putExtra(Intent.EXTRA_TEXT, "https://share.example/u/$username")
                    type = "text/plain"
                }

                val shareIntent = Intent.createChooser(sendIntent, "Share via")
                startActivity(shareIntent)
            }
        }
    }

    override fun showDivider() = true

    override fun canFinish() = true

    override fun appear() {

    }

    override fun leave() {

    }

    override fun caught(action: String, data: Bundle?) {

    }

}
