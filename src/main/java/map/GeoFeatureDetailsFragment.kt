/*
 * Shows a fixed details layout inside a bottom sheet, titled by text passed through its arguments.
 * newInstance stores the title; onCreate reads it back and asks the parent fragment, if it is a
 * BottomSheetController, to refresh its title, which the controller reads through getTitle.
 */
package map

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import fragments.BaseFragment
import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.Selectable
import fragments.bottom.contracts.SupportBottomSheet
import net.talrolor.xmap.R

class GeoFeatureDetailsFragment : BaseFragment(), SupportBottomSheet, Selectable {
    companion object {
        const val keyTitle = "key_title"
        /**
         * The title travels in the arguments bundle, which is restored when the fragment is
         * recreated.
         */
        fun newInstance(title: String): GeoFeatureDetailsFragment {
            val bundle = Bundle()
            bundle.putString(keyTitle, title)
            val geoFeatureDetailsFragment = GeoFeatureDetailsFragment()
            geoFeatureDetailsFragment.arguments = bundle
            return geoFeatureDetailsFragment
        }
    }

    private var bottomSheetController: BottomSheetController? = null

    private var title: String? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The controller is set only when the parent fragment implements BottomSheetController.
        // Otherwise it stays null and the title refresh is skipped.
        if (parentFragment is BottomSheetController) {
            bottomSheetController = parentFragment as BottomSheetController
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = arguments?.getString(keyTitle) ?: ""

        // onAttach has already run, and title is assigned first, so the controller reads the new
        // value.
        bottomSheetController?.updateTitle()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_geo_feature_details, container, false)
    }

    override fun getTitle(): String? {
        return title
    }

    override fun caught(action: String, data: Bundle?) {
        
    }

    /**
     * Always lets the sheet close.
     */
    override fun canFinish(): Boolean {
        return true
    }

    override fun showDivider() = true

    override fun appear() {
        
    }

    override fun leave() {
        
    }
}
