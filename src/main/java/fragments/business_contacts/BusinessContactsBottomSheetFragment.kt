/*
 * Shows business contacts inside a bottom sheet whose parent fragment acts as its controller. The
 * parent is looked up on attach, and a profile tap pushes a contact profile fragment into that
 * controller. The host switches the list's nested scrolling on and off through appear and leave,
 * and that flag is saved with instance state and restored when the views are built.
 */
package fragments.business_contacts

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.CommonFrontController
import fragments.bottom.contracts.SupportBottomSheet
import fragments.profile.ProfileContactBottomFragment

import net.talrolor.xmap.R

class BusinessContactsBottomSheetFragment : BusinessContactsBase(), SupportBottomSheet {

    private var bottomSheetController: BottomSheetController? = null

    private lateinit var recyclerView: RecyclerView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stays null when the parent fragment is not a BottomSheetController, and then openProfile
        // shows nothing.
        bottomSheetController = parentFragment as? BottomSheetController
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isNestedScrollingEnabled", recyclerView.isNestedScrollingEnabled)
    }

    override fun appear() {
        recyclerView.isNestedScrollingEnabled = true
    }

    override fun leave() {
        recyclerView.isNestedScrollingEnabled = false
    }

    override fun canFinish() = true

    override fun caught(action: String, data: Bundle?) {}

    override fun getTitle() =
        "Contacts"

    override fun showDivider() = true

    override fun openProfile(data: Bundle) {
        val fragment = ProfileContactBottomFragment()
        fragment.arguments = data

        bottomSheetController?.showFragment(fragment)
    }

    override fun initViews(rootView: View, savedInstanceState: Bundle?) {
        super.initViews(rootView, savedInstanceState)
        recyclerView = rootView.findViewById(R.id.recyclerView)

        rootView.setPadding(
            0,
            0,
            0,
            resources.getDimension(R.dimen.bottom_sheet_margin_top).toInt()
        )

        // Restores the flag saved in onSaveInstanceState, and defaults to true on first creation
        // or when no flag was saved.
        recyclerView.isNestedScrollingEnabled =
            savedInstanceState?.getBoolean("isNestedScrollingEnabled", true) ?: true
    }

}
