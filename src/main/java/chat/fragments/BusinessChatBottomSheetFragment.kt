/*
 * Shows a business group chat inside a bottom sheet owned by a parent fragment acting as
 * BottomSheetController. The controller calls appear and leave as the sheet is shown or hidden.
 * These calls toggle the footer's system-window fitting, the recycler's nested scrolling, the
 * group chat and the subscriptions together. Moves to other chats and forward lists, and map
 * display, go back through the controller, mostly after a delay matching the sheet animation. The
 * nested-scrolling flag is saved in onSaveInstanceState and restored in afterSetup.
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
import entities.data.applications.HighlightedPoint
import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.CommonFrontController
import fragments.bottom.contracts.SupportBottomSheet
import map.MapActions
import net.talrolor.xmap.R

class BusinessChatBottomSheetFragment : BusinessChatBaseFragment(), SupportBottomSheet,
  OnApplyWindowInsetsListener {
  /**
   * This is set only when the parent fragment implements BottomSheetController; otherwise it stays
   * null and every controller call does nothing.
   */
  private var controller: BottomSheetController? = null
  private var footer: View? = null

  override fun onAttach(context: Context) {
    super.onAttach(context)
    if (parentFragment is BottomSheetController) {
      controller = parentFragment as BottomSheetController
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Nothing is saved when recyclerView is null, so afterSetup then falls back to true.
    recyclerView?.let {
      outState.putBoolean("isNestedScrollingEnabled", it.isNestedScrollingEnabled)
    }
  }

  override fun appear() {
    footer?.fitsSystemWindows = true
    footer?.invalidate()
    recyclerView?.isNestedScrollingEnabled = true
    startGroupChat()
    subscribe()
    setupToolbar()
    super.updateToolbar()
  }

  override fun leave() {
    footer?.fitsSystemWindows = false
    footer?.invalidate()
    recyclerView?.isNestedScrollingEnabled = false
    stopGroupChat()
    unsubscribe()
  }

  /**
   * Closing is never refused; the keyboard is just hidden first.
   */
  override fun canFinish(): Boolean {
    hideKeyboard()
    return true
  }

  override fun beforeSetup(view: View, arguments: Bundle) {
    super.beforeSetup(view, arguments)
    view.isClickable = true
    view.isFocusable = true
    view.setBackgroundColor(Color.WHITE)
    view.setPadding(
      0, 0, 0, resources.getDimension(R.dimen.bottom_sheet_margin_top).toInt()
    )
    // Keep the parent from intercepting touches until the finger is lifted from the input
    input?.setOnTouchListener { v, ev ->
      v.parent.requestDisallowInterceptTouchEvent(true)
      when (ev.action and MotionEvent.ACTION_MASK) {
        MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
      }
      // Returning false lets the input still handle the touch itself.
      false
    }
    footer = view.findViewById(R.id.footer)
    // footer!! throws if the layout has no footer view.
    ViewCompat.setOnApplyWindowInsetsListener(footer!!, this)
  }

  override fun afterSetup(context: Context, savedInstanceState: Bundle?) {
    super.afterSetup(context, savedInstanceState)
    // With no saved state, nested scrolling starts enabled.
    recyclerView?.isNestedScrollingEnabled =
      savedInstanceState?.getBoolean("isNestedScrollingEnabled", true) ?: true
    startGroupChat()
  }

  override fun removeChat() {
    super.removeChat()
    controller?.hideFragment()
  }

  override fun showDivider(): Boolean = true

  override fun getTitle(): String? = null

  override fun showOnMap() {
    // Does nothing when xPointDetails is null.
    xPointDetails?.let {
      val point = HighlightedPoint(
        it.id,
        it.lat,
        it.lon,
        it.businessType,
        it.subtype,
        it.title,
        1
      )
      val data = Bundle().apply {
        putParcelable("key_point", point)
        putBoolean("key_half", true)
      }
      controller?.executeMapAction(MapActions.SHOW_ON_MAP, data)
    }
  }

  override var className = BusinessChatBottomSheetFragment::class.java.simpleName

  override fun updateToolbar() {
    // Falls back to a zero delay when the fragment has no context.
    val duration = context?.resources?.getInteger(R.integer.bottom_sheet_animation_duration) ?: 0
    // Delays the base toolbar update by the sheet animation duration; Handler() posts to the
    // current thread's Looper.
    Handler().postDelayed({ super.updateToolbar() }, duration.toLong())
  }

  override fun openForwardList(data: Bundle) {
    // Posted on the view, so nothing happens if view is null; otherwise it runs after 100 ms.
    view?.postDelayed({
      val fragment = ForwardBottomSheetFragment().apply {
        // This fragment receives the chosen contact.
        setOnContactSelectedListener(this@BusinessChatBottomSheetFragment)
        arguments = data
      }
      showFragment(fragment)
    }, 100)
  }

  override fun openGroupChat(data: Bundle) {
    val duration =
      context?.resources?.getInteger(R.integer.bottom_sheet_animation_duration) ?: 0
    Handler().postDelayed({
      val fragment = BusinessChatBottomSheetFragment().apply {
        arguments = data
      }
      showFragment(fragment)
    }, duration.toLong())
  }

  override fun openPrivateChat(data: Bundle) {
    val duration =
      context?.resources?.getInteger(R.integer.bottom_sheet_animation_duration) ?: 0
    Handler().postDelayed({
      val fragment = PrivateChatBottomSheetFragment().apply {
        arguments = data
      }
      showFragment(fragment)
    }, duration.toLong())
  }

  private fun showFragment(fragment: Fragment) {
    // Only SupportBottomSheet fragments are shown.
    if (fragment is SupportBottomSheet) controller?.let {
      it.showFragment(fragment)
    }
  }

  override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
    // The top inset is zeroed, so the footer pads only for the left, right and bottom system bars.
    val inset = Insets.of(
      insets.systemWindowInsetLeft, 0, insets.systemWindowInsetRight, insets.systemWindowInsetBottom
    )
    val compat = WindowInsetsCompat.Builder().setSystemWindowInsets(inset).build()
    return ViewCompat.onApplyWindowInsets(view, compat)
  }

  override fun onDestroy() {
    // Hides the keyboard before the fragment goes away.
    canFinish()
    super.onDestroy()
  }
}
