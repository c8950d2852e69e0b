/*
 * Shows the forward chat picker in a bottom sheet controlled by the parent fragment when it
 * implements BottomSheetController. appear and leave toggle nested scrolling, which is also saved
 * and restored across state changes. hideFragment closes the sheet through the controller unless
 * the arguments turn hiding off.
 */
package chat.fragments.forward_message

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.SupportBottomSheet
import net.talrolor.xmap.R

class ForwardBottomSheetFragment :
        ForwardFragmentBase(),
        SupportBottomSheet {

    companion object {
        /**
         * Argument key. When it is false, hideFragment leaves the sheet open; when it is absent,
         * hiding happens.
         */
        const val keyNeedToHide = "key_need_to_hide"
    }

    private var recyclerView: RecyclerView? = null
    /**
     * Null unless the parent fragment implements BottomSheetController, in which case hide and
     * expand requests go nowhere.
     */
    private var bottomSheetController: BottomSheetController? = null

    override fun appear() {
        recyclerView?.isNestedScrollingEnabled = true
    }

    override fun leave() {
        recyclerView?.isNestedScrollingEnabled = false
    }

    override fun canFinish(): Boolean {
        hideKeyboard()
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentFragment?.let {parent ->
            if (parent is BottomSheetController) {
                this.bottomSheetController = parent
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        recyclerView?.let {
            outState.putBoolean("isNestedScrollingEnabled", it.isNestedScrollingEnabled)
        }
    }

    override fun hideFragment() {
        // Missing arguments or a missing key both give true, so the sheet hides by default.
        if (arguments?.getBoolean(keyNeedToHide, true) ?: true)
            bottomSheetController?.hideFragment()
    }

    /**
     * Ignores every action it receives.
     */
    override fun caught(action: String, data: Bundle?) {}

    override fun initViews(rootView: View, savedInstanceState: Bundle?) {
        super.initViews(rootView, savedInstanceState)
        recyclerView = rootView.findViewById(R.id.recycler_user_contacts)
        rootView.setPadding(0, 0, 0, resources.getDimension(R.dimen.bottom_sheet_margin_top).toInt())
        // Starts with nested scrolling on unless a saved state turned it off.
        recyclerView?.isNestedScrollingEnabled =  savedInstanceState?.getBoolean("isNestedScrollingEnabled", true) ?: true
    }

    override fun getTitle(): String? {
        return "Select Chat"
    }

    override fun showDivider(): Boolean {
        return true
    }

    override fun expandBottomSheetDelayed() {
        // Sets the expanded state at once; no delay is applied here.
        bottomSheetController?.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    private fun hideKeyboard() {
        // Does nothing when the fragment has no view.
        view?.let { view ->
            val imm = view.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
