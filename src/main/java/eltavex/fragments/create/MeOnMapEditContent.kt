/*
 * Edit menu screen whose four cards each open one step fragment. A tap first writes the matching
 * step into editState on the activity-scoped MeOnMapViewModel, then swaps the step into the parent
 * fragment's R.id.container. The fragment must be hosted inside a parent fragment that owns that
 * container.
 */
package eltavex.fragments.create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.card.MaterialCardView
import eltavex.fragments.MeOnMapBaseFragment
import eltavex.view_models.MeOnMapViewModel
import net.talrolor.xmap.R

class MeOnMapEditContent : MeOnMapBaseFragment() {

    /**
     * Nullable because it is assigned only in onViewCreated, and only while an activity is
     * attached.
     */
    private var meOnMapViewModel: MeOnMapViewModel? = null

    companion object {
        fun newInstance() = MeOnMapEditContent()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_eltavex_edit_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            // Scoped to the activity rather than this fragment, so every fragment in that activity
            // shares this instance and sees the editState written here.
            meOnMapViewModel = ViewModelProviders.of(it).get(MeOnMapViewModel::class.java)
            requireView().findViewById<MaterialCardView>(R.id.meonmap_basic_cardview)
                    ?.setOnClickListener {
                        // editState is set before the transaction, so the value is already stored
                        // when the step fragment is created.
                        meOnMapViewModel?.editState = MeOnMapCreateState.ELTAVEX_ONE
                        replaceFragment(MeOnMapStepOneFragment.newInstance())
                    }
            requireView().findViewById<MaterialCardView>(R.id.meonmap_contact_cardview)
                    ?.setOnClickListener {
                        meOnMapViewModel?.editState = MeOnMapCreateState.ELTAVEX_TWO
                        replaceFragment(MeOnMapStepTwoFragment.newInstance())
                    }
            requireView().findViewById<MaterialCardView>(R.id.meonmap_photos_cardview)
                    ?.setOnClickListener {
                        meOnMapViewModel?.editState = MeOnMapCreateState.ELTAVEX_THREE
                        replaceFragment(MeOnMapStepThreeFragment.newInstance())
                    }
            requireView().findViewById<MaterialCardView>(R.id.meonmap_xsite_cardview)
                    ?.setOnClickListener {
                        meOnMapViewModel?.editState = MeOnMapCreateState.ELTAVEX_FOUR
                        replaceFragment(MeOnMapStepFourFragment.newInstance())
                    }
        }
    }

    private fun replaceFragment(fr: Fragment) {
        // Uses the parent's child fragment manager, so the step replaces this menu inside the
        // parent's container and back returns here. requireParentFragment throws
        // IllegalStateException if this fragment has no parent fragment.
        requireParentFragment().childFragmentManager.beginTransaction()
                .replace(R.id.container, fr, "qwe")
                .addToBackStack(null)
                .commit()
    }
}
