/*
 * Shows the contact profile inside a bottom sheet. On attach it looks up its parent fragment as a
 * BottomSheetController, which it later uses to close itself when the contact is deleted or to
 * push a private chat sheet. appear turns nested scrolling of the scroll view on and leave turns
 * it off. The current setting is saved with the instance state and restored in initViews.
 */
package fragments.profile

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.core.widget.NestedScrollView

import chat.fragments.PrivateChatBottomSheetFragment

import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.SupportBottomSheet
import fragments.tabs.PushedToBottomDrawer

import net.talrolor.xmap.R

class ProfileContactBottomFragment: ProfileContactBase(), SupportBottomSheet, PushedToBottomDrawer {

    private var bottomSheetController: BottomSheetController?  = null
    private var scroll: NestedScrollView? = null
    override var showAddButton: Boolean = false

    override fun onAttach(context: Context)
    {
        super.onAttach(context)
        // If the parent is not a controller this stays null, so later hide and show requests are
        // silently skipped.
        bottomSheetController = parentFragment as? BottomSheetController
    }

    override fun getTitle(): String? = null

    override fun showDivider(): Boolean = false

    override fun appear()
    {
        scroll?.isNestedScrollingEnabled = true
    }

    override fun leave()
    {
        scroll?.isNestedScrollingEnabled = false
    }

    override fun initViews(rootView: View, savedInstanceState: Bundle?)
    {
        super.initViews(rootView, savedInstanceState)
        scroll = rootView.findViewById(R.id.scroll)
        // The dimension is a float pixel value, which toInt truncates before it is used as the
        // bottom padding.
        rootView.setPadding(0, 0, 0, resources.getDimension(R.dimen.bottom_sheet_margin_top).toInt())
        // Nested scrolling is enabled on first creation and whenever no saved value exists.
        scroll?.isNestedScrollingEnabled = savedInstanceState?.getBoolean("isNestedScrollingEnabled", true) ?: true
    }

    override fun onContactDeleted()
    {
        bottomSheetController?.hideFragment()
    }

    override fun startChatFragment(data: Bundle)
    {
        val fragment = PrivateChatBottomSheetFragment()
        fragment.arguments = data
        bottomSheetController?.showFragment(fragment)
    }

    override fun onSaveInstanceState(outState: Bundle)
    {
        super.onSaveInstanceState(outState)
        scroll?.let { outState.putBoolean("isNestedScrollingEnabled", it.isNestedScrollingEnabled) }
    }

    override fun caught(action: String, data: Bundle?) {}

    override fun canFinish(): Boolean = true
}
