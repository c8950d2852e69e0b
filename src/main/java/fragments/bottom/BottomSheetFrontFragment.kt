/*
 * Base for the front bottom sheets: onCreateView takes the BottomSheetBehavior of the container,
 * applies the shared settings, and lets the subclass finish through initBottomSheetBehavior. It
 * then either adds the first child via frontFragment or restores the saved state. One callback
 * handles state changes: it hides the keyboard, reports settled states to main, and runs any
 * one-shot callback stored by setStateWithCallback. Most other calls are forwarded to the child in
 * R.id.front when that child is a BottomSheetController.
 */
package fragments.bottom

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetBehavior

import core.main.contracts.Main

import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.BottomSheetFront
import fragments.bottom.contracts.SupportBottomSheet

import map.MapActions

import net.talrolor.xmap.R

abstract class BottomSheetFrontFragment() : Fragment(), BottomSheetFront {

    companion object {
        const val keyNewState = "key_new_state"
    }

    /**
     * Stays null until onCreateView gets a non-null container; every use goes through ?., so
     * earlier calls do nothing.
     */
    protected var behavior: BottomSheetBehavior<View>? = null
    private var onStateChanged: (() -> Unit)? = null
    /**
     * Set in onAttach, so the parent fragment must implement Main or the cast fails.
     */
    protected lateinit var main: Main

    override fun onAttach(context: Context) {
        super.onAttach(context)
        main = parentFragment as Main
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_bottom_sheet_front, container, false)
        container?.let {
            // The sheet is the container view, which must carry a BottomSheetBehavior in its
            // layout params or from() throws.
            behavior = BottomSheetBehavior.from(container as View).apply {
                addBottomSheetCallback(callback)
                // With fitToContents off, the half-expanded state and expandedOffset take effect.
                isFitToContents = false
                expandedOffset = resources.getDimension(R.dimen.bottom_sheet_margin_top).toInt()
                saveFlags = BottomSheetBehavior.SAVE_ALL
                // Gesture insets exist only from API 29.
                if (Build.VERSION.SDK_INT >= 29) {
                    isGestureInsetBottomIgnored = true
                }
                // Runs after the shared settings, so subclass values win.
                initBottomSheetBehavior(this)
            }
        }
        // On recreation the fragment manager restores the children itself, so only the sheet state
        // is reapplied.
        if (savedInstanceState == null) {
            frontFragment()
        } else {
            val state = savedInstanceState.getInt("state")
            // DRAGGING and SETTLING are transient, and BottomSheetBehavior rejects them as target
            // states.
            if (state != BottomSheetBehavior.STATE_SETTLING && state != BottomSheetBehavior.STATE_DRAGGING) {
                behavior?.state = state
            }
        }
        return view
    }

    abstract fun frontFragment()
    abstract fun initBottomSheetBehavior(bottomSheetBehavior: BottomSheetBehavior<View>)

    override fun setState(state: Int) {
        behavior?.state = state
    }

    override fun getCurrentExpandedRatio() = behavior?.halfExpandedRatio

    override fun publish(action: String, data: Bundle?) {
        getController()?.publish(action, data)
    }

    override fun replaceTopFragment(fragment: SupportBottomSheet) {
        val top = childFragmentManager.findFragmentById(R.id.front)
        if (top is BottomSheetController) {
            top.replaceTopFragment(fragment)
        }
    }

    override fun showFragment(newFragment: SupportBottomSheet, asRoot: Boolean, newState: Int?) {
    }

    override fun onFragmentViewCreated(state: Int) {
        behavior?.state = state
    }

    override fun setStateWithCallback(newState: Int, onStateChanged: () -> Unit) {
        // If the sheet is already in newState, no change event will fire, so the callback runs at
        // once; otherwise it waits for the next settled state.
        if (behavior?.state == newState) {
            this.onStateChanged = null
            onStateChanged()
        } else {
            behavior?.state = newState
            this.onStateChanged = onStateChanged
        }
    }

    override fun getState() = behavior?.state

    override fun canFinish() = childFragmentManager.findFragmentById(R.id.front).let {
        // True when the front child is missing or is not a controller, or when the controller
        // itself allows finishing.
        it !is BottomSheetController || it.canFinish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        behavior?.let {
            outState.putInt("state", it.state)
        }
    }

    override fun closeAll(collapse: Boolean) {}

    private fun getController(): BottomSheetController? {
        val actualFragment = childFragmentManager.findFragmentById(R.id.front)
        return actualFragment as? BottomSheetController
    }

    /**
     * Called on every collapse; the default does nothing.
     */
    protected open fun onCollapsed() {}

    override fun executeMapAction(action: MapActions, data: Bundle?) = main.executeAction(action, data)

    override fun getTopFragment() = getController()?.getTopFragment()

    private val callback = object : BottomSheetBehavior.BottomSheetCallback() {

        override fun onStateChanged(bottomSheet: View, newState: Int) {

            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                onCollapsed()
            }

            // Only settled states pass; dragging, settling and hidden skip the keyboard, the map
            // event and the pending callback.
            if (newState == BottomSheetBehavior.STATE_COLLAPSED ||
                    newState == BottomSheetBehavior.STATE_EXPANDED ||
                    newState == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                val systemService = bottomSheet.context.getSystemService(
                    Context.INPUT_METHOD_SERVICE
                )
                (systemService as InputMethodManager).hideSoftInputFromWindow(
                    bottomSheet.windowToken, 0
                )
                executeMapAction(MapActions.ON_BOTTOM_SHEET_STATE_CHANGED, Bundle().apply {
                    putInt(keyNewState, newState)
                })
                // The callback is cleared and then fires once.
                val pending = onStateChanged
                onStateChanged = null
                // Clearing first lets the callback call setStateWithCallback again without its new
                // callback being wiped.
                pending?.invoke()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }

    abstract fun noOneLeft(): Boolean
    abstract fun lastOneLeft(): Boolean
}
