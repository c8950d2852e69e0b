/*
 * Manages a stack of bottom sheet child fragments inside a parent BottomSheetFrontFragment and
 * keeps one shared toolbar in step with whichever child is on top. showFragment and
 * replaceTopFragment add children to the child back stack under the name "secondary". They call
 * leave on the outgoing child and rebuild the toolbar for the incoming one, while canFinish and
 * hideFragment pop children and call appear on the one exposed beneath. A lifecycle callback on
 * the child manager forwards a pending sheet state once a child's view exists. When certain detail
 * or search children are destroyed, it sends map actions, unless a root swap has set
 * previousEqualNext. Subclasses supply the sheet state for each transition and what happens when
 * the last child goes.
 */
package fragments.bottom

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import chat.fragments.ChatFragment

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textview.MaterialTextView

import events.event_details.EventDetailsBottomSheetFragment

import fragments.ClusterFragment
import fragments.FoundedXPointsBottomSheetFragment
import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.BottomSheetFront
import fragments.bottom.contracts.OwnToolbar
import fragments.bottom.contracts.Selectable
import fragments.bottom.contracts.SupportBottomSheet
import fragments.bottom.contracts.SupportBottomSheetPreload

import map.GeoFeatureDetailsFragment
import map.MapActions

import eltavex.fragments.profile.MeOnMapProfileUserFragment

import net.talrolor.xmap.R

import zenrolor.fragments.xpoint_details.HelpRequestIncidentDetailsBottomFragment
import zenrolor.fragments.xpoint_details.XPointDetailsBottomFragment

abstract class BottomSheetControllerFragment : Fragment(), BottomSheetController,
    Toolbar.OnMenuItemClickListener {

    private var toolbar: MaterialToolbar? = null
    private var logoContainer: View? = null
    private var initials: MaterialTextView? = null
    private var logo: AppCompatImageView? = null
    private var title: MaterialTextView? = null
    private var divider: View? = null
    /**
     * Sheet state waiting to be applied for a non-preload child; set in showFragment and consumed,
     * then cleared, when the next child view is created.
     */
    private var state: Int? = null
    protected var parent: BottomSheetFront? = null
    /**
     * Registered in onCreate and unregistered in onDestroy, so child events are only tracked while
     * this fragment exists.
     */
    private val lifecycleCallBack = FragmentLifecycle(this::onFragmentStateChanged)
    private val handler = Handler()
    /**
     * Posted only for ChatFragment, after the sheet animation duration plus 50 ms.
     */
    private val runnable = Runnable {
        parent?.setState(BottomSheetBehavior.STATE_EXPANDED)
    }
    /**
     * One-shot flag. It is set when a Selectable root is replaced by another Selectable root, so
     * the old child's destruction does not deselect the point on the map.
     */
    private var previousEqualNext = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The plain cast requires the host to be a BottomSheetFrontFragment or to have no parent
        // fragment; any other parent type throws here.
        parent = parentFragment as BottomSheetFrontFragment?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // false limits tracking to direct children, not fragments nested inside them.
        childFragmentManager.registerFragmentLifecycleCallbacks(lifecycleCallBack, false)
    }

    override fun onDestroy() {
        childFragmentManager.unregisterFragmentLifecycleCallbacks(lifecycleCallBack)
        // Drops a pending expand so it cannot reach the parent after this fragment is gone.
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.layout_bottom_sheet_controller, container, false)
        toolbar = view.findViewById(net.talrolor.calldoctors.R.id.toolbar)
        logoContainer = view.findViewById(R.id.logoContainer)
        initials = view.findViewById(R.id.initials)
        logo = view.findViewById(R.id.logo)
        title = view.findViewById(mlib.R.id.title)
        divider = view.findViewById(R.id.divider)
        // With null the toolbar gets the default close menu and no title, and the divider is
        // shown, because null compared with false counts as not false.
        setupToolbar(null)
        showFirst()
        return view
    }

    // Hook for subclasses to show their initial content once the view is created
    protected open fun showFirst() {

    }

    /**
     * Resets everything the previous child may have set before applying the new one. OwnToolbar
     * children fill the toolbar views themselves; other children get their title and the close
     * menu handled by onMenuItemClick.
     */
    private fun setupToolbar(bottomSheetFragment: SupportBottomSheet?) {
        toolbar?.menu?.clear()
        initials?.visibility = View.GONE
        logo?.setImageDrawable(null)
        title?.text = null
        toolbar?.setOnClickListener(null)
        if (bottomSheetFragment is OwnToolbar) {
            logoContainer?.visibility = View.VISIBLE
            bottomSheetFragment.setControls(toolbar, initials, logo, title)
        } else {
            logoContainer?.visibility = View.GONE
            bottomSheetFragment?.let { title?.text = it.getTitle() }
            toolbar?.inflateMenu(R.menu.menu_bottom_sheet)
            toolbar?.setOnMenuItemClickListener(this)
        }
        // Only an explicit false hides the divider. INVISIBLE keeps its space, so the layout does
        // not shift.
        if (bottomSheetFragment?.showDivider() != false) {
            divider?.visibility =
                View.VISIBLE
        } else {
            divider?.visibility = View.INVISIBLE
        }
        // The navigation icon takes the same path as a back request.
        toolbar?.setNavigationOnClickListener {
            canFinish()
        }
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return if (item != null) {
            // Any non-null item is reported as handled, even when it is not close.
            if (item.itemId == R.id.close) {
                parent?.closeAll(true)
            }
            true
        } else false
    }

    /**
     * With 0 children the parent decides through noOneLeft, and with 1 child lastOneLeft runs.
     * With 2 or more the top child may veto through its own canFinish; popBackStack returns false
     * in every path.
     */
    override fun canFinish(): Boolean {
        childFragmentManager.fragments.run {
            return when (size) {
                0 -> {
                    noOneLeft()
                }
                1 -> {
                    lastOneLeft()
                }
                else -> {
                    popBackStack(size, true)
                }
            }
        }
    }

    override fun updateTitle() {
        // The top-most fragment added to the controller container is the visible child.
        val fragment = childFragmentManager.findFragmentById(R.id.controller)
        if (fragment is SupportBottomSheet) {
            title?.text = fragment.getTitle()
        }
    }

    override fun getCurrentExpandedRatio(): Float? {
        return parent?.getCurrentExpandedRatio()
    }

    override fun showFragment(newFragment: SupportBottomSheet, asRoot: Boolean, newState: Int?) {
        // Implementations that are not fragments cannot be added, so they are ignored.
        if (newFragment !is Fragment) return
        setupToolbar(newFragment)
        val currentFragment = childFragmentManager.findFragmentById(R.id.controller)
        childFragmentManager.beginTransaction().apply {
            // Slide animations apply only when a child is already shown, so the first child
            // appears without one.
            if (currentFragment != null && currentFragment.isAdded) {
                setCustomAnimations(
                    R.anim.enter_from_right,
                    R.anim.exit_to_left,
                    R.anim.enter_from_left,
                    R.anim.exit_to_right
                )
                if (currentFragment is SupportBottomSheet) {
                    currentFragment.leave()
                }
            }
            // The inclusive pop removes every "secondary" entry and is queued before the add, so
            // the new child ends up as the only entry.
            if (asRoot) {
                childFragmentManager.popBackStack(
                    "secondary", FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            }
            add(R.id.controller, newFragment).addToBackStack("secondary").commit()
        }
        // Example: showing point details as root while other point details, also Selectable, are
        // root sets the flag.
        val bothAsRootAndSplittedState = currentFragment != null && asRoot
        val currentRootSplit = newFragment is Selectable && getRootFragment() is Selectable
        if (bothAsRootAndSplittedState) {
            // Case where we update the root fragment (no hierarchy like search -> details)
            if (currentRootSplit) {
                previousEqualNext = true
            }
        }
        // A preload child is told it is ready only after the parent has moved the sheet to the
        // wanted state. If there is no state, or the parent call yields null, including when there
        // is no parent, it is told at once.
        if (newFragment is SupportBottomSheetPreload) {
            val readyState = newState
                ?: getState(currentFragment, newFragment as Fragment, asRoot)
            if (readyState != null) {
                parent?.setStateWithCallback(readyState) {
                    (newFragment as SupportBottomSheetPreload).onBottomSheetReady()
                } ?: (newFragment as SupportBottomSheetPreload).onBottomSheetReady()
            } else {
                (newFragment as SupportBottomSheetPreload).onBottomSheetReady()
            }
        } else {
            // Applied later by onFragmentStateChanged, once the child's view is created.
            state = newState
                ?: getState(currentFragment, newFragment as Fragment, asRoot)
        }
        // Chat always ends expanded: the delayed expand waits for the slide animation, and the
        // pending state is overridden.
        if (newFragment is ChatFragment) {
            handler.postDelayed(runnable, resources.getInteger(R.integer.bottom_sheet_animation_duration).toLong() + 50)
            state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun getRootFragment(): Fragment? {
        childFragmentManager.run {
            // The first entry in the manager's list is the bottom of the stack.
            return if (fragments.size > 0) fragments.first() else null
        }
    }

    /**
     * Swaps the top child while keeping the stack depth. If the container is empty, it falls back
     * to a non-root showFragment.
     */
    override fun replaceTopFragment(fragment: SupportBottomSheet) {
        if (fragment !is Fragment) return
        setupToolbar(fragment)
        childFragmentManager.findFragmentById(R.id.controller)?.let {
            if (it is SupportBottomSheet) {
                it.leave()
            }
            childFragmentManager.popBackStack()
            childFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    R.anim.enter_from_right,
                    R.anim.exit_to_left,
                    R.anim.enter_from_left,
                    R.anim.exit_to_right
                )
                add(R.id.controller, fragment)
                addToBackStack("secondary")
                commit()
            }
        } ?: run {
            showFragment(fragment, false)
        }
    }

    /**
     * Unlike canFinish, the top child cannot veto here; with 0 or 1 children the subclass decides
     * through hideLastFragment.
     */
    override fun hideFragment() {
        childFragmentManager.fragments.run {
            if (size > 1) {
                popBackStack(size, false)
            } else {
                hideLastFragment()
            }
        }
    }

    /**
     * size is the current child count. Example: size 3 asks index 2 whether it can finish, then
     * rebuilds the toolbar for index 1 and calls appear on it. An out-of-range index is logged and
     * treated as null.
     */
    private fun popBackStack(size: Int, askForTop: Boolean): Boolean {
        if (askForTop) {
            val top = try {
                childFragmentManager.fragments[size - 1]
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (top is SupportBottomSheet) {
                if (!top.canFinish()) {
                    return false
                }
                top.leave()
            }
        }
        val nextTop = try {
            childFragmentManager.fragments[size - 2]
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (nextTop is SupportBottomSheet) {
            setupToolbar(nextTop)
            nextTop.appear()
        }
        // Pops one entry; FragmentManager runs it asynchronously.
        childFragmentManager.popBackStack()
        return false
    }

    abstract fun hideLastFragment()

    /**
     * Delivers the action from the top child down to the root; children that are not
     * SupportBottomSheet are skipped.
     */
    override fun publish(action: String, data: Bundle?) {
        val fragments = childFragmentManager.fragments
        for (i in fragments.size - 1 downTo 0) {
            val fragment = fragments[i]
            if (fragment is SupportBottomSheet) {
                fragment.caught(action, data)
            }
        }
    }

    /**
     * Does nothing when the parent is not a BottomSheetFrontFragment.
     */
    override fun executeMapAction(action: MapActions, data: Bundle?) {
        (parentFragment as? BottomSheetFrontFragment)?.executeMapAction(
            action,
            data
        )
    }

    /**
     * Returns the sheet state for a transition, or null to leave it unchanged; for a preload
     * child, null makes it ready immediately.
     */
    abstract fun getState(currentFragment: Fragment?, nextFragment: Fragment, asRoot: Boolean): Int?

    protected open fun noOneLeft(): Boolean {
        // Without a front parent, finishing is allowed.
        return ((parent as? BottomSheetFrontFragment)?.noOneLeft()) ?: true
    }

    /**
     * Lets the last child run canFinish and leave, then the parent's lastOneLeft gives the result;
     * without a front parent it returns true.
     */
    protected open fun lastOneLeft(): Boolean {
        if ((parent as? BottomSheetFrontFragment) != null) {
            val fragment: Fragment? = try {
                childFragmentManager.fragments[childFragmentManager.fragments.size - 1]
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (fragment is SupportBottomSheet) {
                fragment.canFinish()
                fragment.leave()
            }
            return (parent as BottomSheetFrontFragment).lastOneLeft()
        }
        return true
    }

    override fun setState(state: Int) {
        this.parent?.setState(state)
    }

    override fun getTopFragment(): Fragment? {
        return childFragmentManager.fragments.lastOrNull()
    }

    private fun onFragmentStateChanged(trackedFragment: TrackedFragment) {
        when (trackedFragment) {
            TrackedFragment.FRAGMENT_CREATED -> {
                // Clearing the state means only the first child view created after showFragment
                // triggers a state change.
                state?.let { state ->
                    (parent as? BottomSheetFrontFragment)?.onFragmentViewCreated(state)
                    this.state = null
                }
            }
            TrackedFragment.SEARCH_DESTROYED,
            TrackedFragment.CLUSTER_DETAILS_DESTROYED,
            TrackedFragment.EVENT_DETAILS_DESTROYED,
            TrackedFragment.ELTAVEX_DESTROYED,
            TrackedFragment.GEO_FEATURE_DETAILS_DESTROYED,
            TrackedFragment.HELP_REQUEST_OR_INCIDENT_DETAILS_DESTROYED,
            TrackedFragment.X_POINT_DETAILS_DESTROYED -> {
                // The flag covers one destruction only, the root that was just replaced.
                if (previousEqualNext) {
                    previousEqualNext = false
                } else {
                    // Destroying search closes the search on the map; every other tracked type
                    // deselects the point.
                    executeMapAction(if (trackedFragment == TrackedFragment.SEARCH_DESTROYED) MapActions.CLOSE_SEARCH else MapActions.DESELECT_POINT, null)
                }
            }
        }
    }

    /**
     * Every child view creation reports FRAGMENT_CREATED. Only the listed child types report
     * destruction, and any other fragment is destroyed silently.
     */
    private class FragmentLifecycle(private val callback: (TrackedFragment) -> Unit) : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
            callback(TrackedFragment.FRAGMENT_CREATED)
        }

        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            when (f) {
                is FoundedXPointsBottomSheetFragment -> callback(TrackedFragment.SEARCH_DESTROYED)
                is XPointDetailsBottomFragment -> callback(TrackedFragment.X_POINT_DETAILS_DESTROYED)
                is EventDetailsBottomSheetFragment -> callback(TrackedFragment.EVENT_DETAILS_DESTROYED)
                is ClusterFragment -> callback(TrackedFragment.CLUSTER_DETAILS_DESTROYED)
                is MeOnMapProfileUserFragment -> callback(TrackedFragment.ELTAVEX_DESTROYED)
                is GeoFeatureDetailsFragment -> callback(TrackedFragment.GEO_FEATURE_DETAILS_DESTROYED)
                is HelpRequestIncidentDetailsBottomFragment -> callback(TrackedFragment.HELP_REQUEST_OR_INCIDENT_DETAILS_DESTROYED)
            }
        }
    }
}
