/*
 * Shows a private chat inside a bottom sheet whose parent fragment, when it implements
 * BottomSheetController, handles showing and hiding sheets. appear and leave switch the chat on
 * and off: appear starts the chat, subscribes, enables nested scrolling and rebuilds the toolbar
 * with its profile click handler, and leave undoes each step. Every screen this sheet opens
 * (forward list, group chat, another private chat, contact profile) goes through showFragment to
 * the controller. Most of these are posted after the bottom sheet animation duration. The footer's
 * window insets are rewritten so the top inset never reaches it.
 */
package chat.fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import chat.fragments.forward_message.ForwardBottomSheetFragment
import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.SupportBottomSheet
import fragments.profile.ProfileContactBottomFragment
import net.talrolor.xmap.R

class PrivateChatBottomSheetFragment :
        PrivateChatBaseFragment(),
        SupportBottomSheet,
        OnApplyWindowInsetsListener {

    override var className: String = PrivateChatBottomSheetFragment::class.java.simpleName

    /**
     * Set only in onAttach when the parent fragment is a BottomSheetController. While it is null,
     * onBackPressed and showFragment do nothing.
     */
    private var controller: BottomSheetController? = null
    private var footer: View? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentFragment?.let {parent ->
            if (parent is BottomSheetController) {
                this.controller = parent
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        recyclerView?.let {
            // afterSetup reads this flag back under the same key, so both keys must stay equal.
            outState.putBoolean("isNestedScrollingEnabled", it.isNestedScrollingEnabled)
        }
    }

    /**
     * Mirrors leave step by step. The toolbar click handler is installed again here because leave
     * removes it.
     */
    override fun appear() {
        footer?.setFitsSystemWindows(true)
        footer?.invalidate()
        recyclerView?.isNestedScrollingEnabled = true
        startPrivateChat()
        subscribe()
        setupToolbar()
        // Calls the base updateToolbar directly, so the delay added by this class's override is
        // skipped here.
        super.updateToolbar()
        setupToolbarItems()
        openProfileSubscribe()
    }

    override fun leave() {
        footer?.setFitsSystemWindows(false)
        footer?.invalidate()
        recyclerView?.isNestedScrollingEnabled = false
        stopPrivateChat()
        unsubscribe()
        // Removes the profile click handler so a hidden sheet cannot open the profile; appear
        // restores it through openProfileSubscribe.
        toolbar?.setOnClickListener(null)
    }

    /**
     * Always allows finishing, after hiding the keyboard first.
     */
    override fun canFinish(): Boolean {
        hideKeyboard()
        return true
    }

    override fun updateToolbar() {
        // Waits for the sheet animation before refreshing the toolbar. Falls back to 0 ms when the
        // fragment has no context.
        val delay: Long = context?.resources?.getInteger(R.integer.bottom_sheet_animation_duration)
                ?.toLong() ?: 0L
        Handler().postDelayed({
            super.updateToolbar()
        }, delay)
    }

    override fun beforeSetup(view: View, arguments: Bundle) {
        super.beforeSetup(view, arguments)
        view.isClickable = true
        view.isFocusable = true
        view.setBackgroundColor(Color.WHITE)
        // Bottom padding equals the sheet's top margin dimension.
        view.setPadding(0, 0, 0, resources.getDimension(R.dimen.bottom_sheet_margin_top).toInt())
        // Keep the parent from intercepting touches while the input is being scrolled
        input?.setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            // ACTION_MASK strips the pointer index bits, so the check also holds for multi-touch
            // events. Returning false still lets the input handle the touch itself.
            if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        }

        footer = view.findViewById(R.id.footer)
        // The !! throws if the inflated layout has no view with R.id.footer.
        ViewCompat.setOnApplyWindowInsetsListener(footer!!, this)
        openProfileSubscribe()
    }

    override fun afterSetup(context: Context, savedInstanceState: Bundle?) {
        super.afterSetup(context, savedInstanceState)
        // Defaults to true on first creation or when the saved key is missing.
        recyclerView?.isNestedScrollingEnabled = savedInstanceState?.getBoolean("isNestedScrollingEnabled", true) ?: true
        startPrivateChat()
    }

    /**
     * Back closes the sheet through the controller instead of popping a back stack.
     */
    override fun onBackPressed() {
        controller?.hideFragment()
    }

    override fun getTitle(): String? {
        return null
    }

    override fun showDivider(): Boolean {
        return true
    }

    override fun openForwardList(data: Bundle) {
        // Nothing is posted when the view is gone. This fragment becomes the picker's
        // contact-selected listener, so the chosen contact comes back here.
        view?.postDelayed({
            val fragment = ForwardBottomSheetFragment().also {
                it.setOnContactSelectedListener(this)
                it.arguments = data
            }
            showFragment(fragment)
        }, 100L)
    }

    override fun openGroupChat(data: Bundle) {
        // Same pattern as updateToolbar: wait out the sheet animation, then ask the controller to
        // show the new sheet.
        val delay: Long = context?.resources?.getInteger(R.integer.bottom_sheet_animation_duration)
                ?.toLong() ?: 0L
        Handler().postDelayed({
            BusinessChatBottomSheetFragment().also {
                it.arguments = data
                showFragment(it)
            }
        }, delay)
    }

    override fun openPrivateChat(data: Bundle) {
        val delay: Long = context?.resources?.getInteger(R.integer.bottom_sheet_animation_duration)
                ?.toLong() ?: 0L
        Handler().postDelayed({
            PrivateChatBottomSheetFragment().also {
                it.arguments = data
                showFragment(it)
            }
        }, delay)
    }

    /**
     * Fragments that are not SupportBottomSheet are silently dropped.
     */
    private fun showFragment(fragment: Fragment) {
        if (fragment is SupportBottomSheet) {
            controller?.showFragment(fragment)
        }
    }

    private fun openProfileSubscribe() {
        toolbar?.setOnClickListener {
            hideKeyboard()
            // The profile sheet receives the current chat user under the "user" key.
            val args = Bundle().apply { putParcelable("user", user) }
            showFragment(ProfileContactBottomFragment().also {
                it.arguments = args
            })
        }
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Keeps the left, right and bottom system insets and zeroes the top. For example, (0, 63,
        // 0, 126) becomes (0, 0, 0, 126) before the view applies it.
        val inset: Insets = Insets.of(
                insets.systemWindowInsetLeft,
                0,
                insets.systemWindowInsetRight,
                insets.systemWindowInsetBottom)
        val wInsets: WindowInsetsCompat = WindowInsetsCompat.Builder().setSystemWindowInsets(inset).build()
        return ViewCompat.onApplyWindowInsets(v, wInsets)
    }

    override fun onDestroy() {
        // Hides the keyboard through canFinish before the fragment is torn down.
        canFinish()
        super.onDestroy()
    }

}
