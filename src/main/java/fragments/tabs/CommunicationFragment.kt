/*
 * Shows three tabs for contacts, calls and recent messages in a ViewPager inside a parent bottom
 * sheet fragment. When MyArea reports no sign-in, each tab instead shows an
 * AuthorizationRequiredFragment with its own placeholder image. onCreateView fills dataSource with
 * (tab header, page) pairs, reusing pages restored by the child FragmentManager when possible, and
 * then attaches an adapter that reads that list. Tab clicks and page changes keep the header
 * selection and the pages' tabSelected/tabUnselected calls in step, and they expand the parent
 * sheet.
 */
package fragments.tabs

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import core.MyArea
import fragments.AuthorizationRequiredFragment
import fragments.BaseFragment
import fragments.bottom.BottomSheetFrontPrimaryFragment
import fragments.bottom.contracts.SupportBottomSheet
import fragments.tabs.calls.TabCallsFragment
import fragments.tabs.contacts.TabContactsFragment
import fragments.tabs.messages.TabRecentMessagesFragment
import net.talrolor.xmap.R

class CommunicationFragment : Fragment(), ViewPager.OnPageChangeListener, View.OnClickListener {

    private var tab1: View? = null
    private var tab2: View? = null
    private var tab3: View? = null
    private var viewPager: ViewPager? = null
    private var unreadMessagesIndicator: View? = null

    /**
     * The list index is the pager position and the adapter reads this list directly, so it must be
     * filled before the adapter is set.
     */
    private val dataSource = mutableListOf<Pair<View?, BaseFragment>>()

    /**
     * Records which set of pages the last authorized or unauthorized call built.
     */
    private var isAuthenticated = false

    private var callback: BottomSheetFrontPrimaryFragment? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Non-safe cast, so attaching under any parent other than a
        // BottomSheetFrontPrimaryFragment throws here.
        callback = parentFragment as BottomSheetFrontPrimaryFragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.layout_communication, container, false)
        tab1 = v.findViewById(R.id.tab1)
        tab2 = v.findViewById(R.id.tab2)
        tab3 = v.findViewById(R.id.tab3)
        unreadMessagesIndicator = v.findViewById(R.id.unreadMessagesIndicator)
        viewPager = v.findViewById(R.id.viewPager)

        // Sign-in is checked only when the view is created, so later changes show up only after
        // the view is recreated.
        if (MyArea.isAuthenticated())
            authorized(savedInstanceState)
        else
            unauthorized(savedInstanceState)

        // The adapter must come after the fill above. Position is 0 on a new instance and keeps
        // the last selected page if the instance outlives its view.
        viewPager!!.adapter = SectionsPagerAdapter(childFragmentManager)
        viewPager!!.setCurrentItem(position, true)

        tab1?.setOnClickListener(this)
        tab2?.setOnClickListener(this)
        tab3?.setOnClickListener(this)

        // With three pages the limit is 2, so every page stays alive and switching tabs never
        // destroys one.
        viewPager?.offscreenPageLimit = dataSource.size - 1

        return v
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        // Deferred until after layout so that currentItem reflects any restored pager state. The
        // listener is added only afterwards, so this first selection marks the header without
        // calling tabSelected on the page.
        v.post {
            viewPager?.let {
                position = it.currentItem
                when (it.currentItem) {
                    0 -> tab1?.isSelected = true
                    1 -> tab2?.isSelected = true
                    else -> tab3?.isSelected = true
                }
                viewPager?.addOnPageChangeListener(this)
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }
    override fun onPageScrolled(position: Int, positionOffset: Float,
                                positionOffsetPixels: Int) {}

    private var position = 0
    /**
     * Selecting position 2, for example, calls tabSelected for pair 2 and tabUnselected for pairs
     * 0 and 1, so only the current header stays selected.
     */
    override fun onPageSelected(position: Int) {
        this.position = position
        dataSource.forEachIndexed { index, pair ->
            if (index == position)
                tabSelected(pair.first, pair.second)
            else
                tabUnselected(pair.first, pair.second)
        }
    }

    override fun onClick(v: View) {
        callback?.expand()
        // A view that is not one of the tab headers gives -1 here. openCalls and onRecentMessages
        // also arrive here through callOnClick.
        val index = dataSource.indexOfFirst { it.first == v }
        viewPager?.setCurrentItem(index, true)
    }

    private fun tabUnselected(tab: View?, fragment: BaseFragment) {
        tab?.isSelected = false
        if (fragment is TabBaseFragment) {
            fragment.tabUnselected()
        }

        // Leaving the contacts tab hides the keyboard opened by its search field
        if (fragment is TabContactsFragment) {
            activity?.let { a ->
                a.currentFocus?.let { v ->
                    ContextCompat.getSystemService(
                        a,
                        InputMethodManager::class.java
                    )
                        ?.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
    }

    private fun tabSelected(tab: View?, fragment: BaseFragment) {
        // Every tab selection also expands the parent sheet.
        callback?.expand()
        if (fragment is TabBaseFragment) {
            fragment.tabSelected()
        }
        tab?.isSelected = true
    }

    private fun authorized(savedInstanceState: Bundle?) {
        isAuthenticated = true
        // Clearing first keeps the list at exactly three pairs if the pages are rebuilt.
        dataSource.clear()
        authorizedFragments(savedInstanceState)
    }

    private fun unauthorized(savedInstanceState: Bundle?) {
        isAuthenticated = false
        dataSource.clear()
        unauthorizedFragments(savedInstanceState)
    }

    private fun authorizedFragments(savedInstanceState: Bundle?) {
        // On a fresh start the contacts page gets this fragment's arguments, which are the
        // justSigned and additional values from newInstance.
        val fragments = if (savedInstanceState == null) {
            listOf(
                Pair(
                    tab1,
                    TabContactsFragment()
                        .also { it.arguments = arguments }
                ),
                Pair(
                    tab2,
                    TabCallsFragment()
                ),
                Pair(
                    tab3,
                    TabRecentMessagesFragment()
                        .also { it.setUnreadMessagesIndicator(unreadMessagesIndicator) })
            )
        } else {
            // Pages restored by FragmentPagerAdapter are tagged with the pager id and position
            val contacts = childFragmentManager.findFragmentByTag("android:switcher:" + viewPager!!.id + ":0") as? BaseFragment
            val calls = childFragmentManager.findFragmentByTag("android:switcher:" + viewPager!!.id + ":1") as? BaseFragment
            val messages = childFragmentManager.findFragmentByTag("android:switcher:" + viewPager!!.id + ":2") as? BaseFragment
            // viewPager was assigned before this runs, so its id is available for the tags. If no
            // page was restored, new ones are built. The else branch needs all three pages to be
            // restored, or its !! throws.
            if (contacts == null && calls == null && messages == null) {
                listOf(
                    Pair(
                        tab1,
                        TabContactsFragment()
                            .also { it.arguments = arguments }
                    ),
                    Pair(
                        tab2,
                        TabCallsFragment()
                    ),
                    Pair(
                        tab3,
                        TabRecentMessagesFragment()
                            .also { it.setUnreadMessagesIndicator(unreadMessagesIndicator) }
                    )
                )
            } else {
                (messages as? TabRecentMessagesFragment)?.setUnreadMessagesIndicator(unreadMessagesIndicator)
                // Pairs keep the order 0, 1, 2 to match the tag positions. The restored messages
                // page was given the indicator from this new inflation just above.
                listOf(
                    Pair(tab1, contacts!!),
                    Pair(tab2, calls!!),
                    Pair(tab3, messages!!)
                )
            }
        }
        // The list gets its three pairs before the adapter is created.
        dataSource.addAll(fragments)
    }

    private fun unauthorizedFragments(savedInstanceState: Bundle?) {
        // Each placeholder page differs only by the image of the tab it stands in for.
        val fragments = if (savedInstanceState == null) {
            listOf(
                Pair(
                    tab1,
                    AuthorizationRequiredFragment.newInstance(R.drawable.placeholder_connections_tab)
                ),
                Pair(
                    tab2,
                    AuthorizationRequiredFragment.newInstance(R.drawable.placeholder_calls_tab)
                ),
                Pair(
                    tab3,
                    AuthorizationRequiredFragment.newInstance(R.drawable.placeholder_messages_tab)
                )
            )
        } else {
            val contacts = childFragmentManager.findFragmentByTag("android:switcher:" + viewPager!!.id + ":0") as? BaseFragment
            val calls = childFragmentManager.findFragmentByTag("android:switcher:" + viewPager!!.id + ":1") as? BaseFragment
            val messages = childFragmentManager.findFragmentByTag("android:switcher:" + viewPager!!.id + ":2") as? BaseFragment
            // Same restore rule as the signed-in case: restore all three pages or none.
            if (contacts == null && calls == null && messages == null) {
                listOf(
                    Pair(
                        tab1,
                        AuthorizationRequiredFragment.newInstance(R.drawable.placeholder_connections_tab)
                    ),
                    Pair(
                        tab2,
                        AuthorizationRequiredFragment.newInstance(R.drawable.placeholder_calls_tab)
                    ),
                    Pair(
                        tab3,
                        AuthorizationRequiredFragment.newInstance(R.drawable.placeholder_messages_tab)
                    )
                )
            } else {
                listOf(
                    Pair(tab1, contacts!!),
                    Pair(tab2, calls!!),
                    Pair(tab3, messages!!)
                )
            }
        }
        // The list gets its three pairs before the adapter is created.
        dataSource.addAll(fragments)
    }

    fun openCalls() {
        // callOnClick runs onClick, which expands the sheet and scrolls to the calls page.
        tab2?.callOnClick()
    }

    fun onRecentMessages() {
        tab3?.callOnClick()
    }

    fun appear() {
        // Lets the parent pass the selected page its tabSelected call again, without any page
        // change.
        getSelectedFragment().let {
            if (it is TabBaseFragment)
                it.tabSelected()
        }
    }

    /**
     * The opposite of appear: the current page gets tabUnselected while the pager position stays
     * the same.
     */
    fun leave() {
        getSelectedFragment().let {
            if (it is TabBaseFragment)
                it.tabUnselected()
        }
    }

    private fun getSelectedFragment(): BaseFragment? {
        (viewPager?.adapter as SectionsPagerAdapter?).let {
            // If viewPager is null the adapter is null too, so the safe call skips getItem and the
            // !! is never reached with a null pager.
            return it?.getItem(viewPager!!.currentItem)
        }
    }

    fun showFragment(fragment: SupportBottomSheet) {
        // The current page is told it is unselected before the parent sheet shows the new
        // controller.
        leave()
        callback?.createController(fragment, false)
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches RESUMED and the
     * others stop at STARTED.
     */
    private inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm,
        BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): BaseFragment {
            // Returns the instance already in dataSource. FragmentPagerAdapter asks only when its
            // FragmentManager has no fragment tagged for this position.
            return dataSource[position].second
        }

        override fun getCount(): Int {
            return dataSource.size
        }

    }

    companion object {

        const val tag = "CommunicationFragment"

        /**
         * authorizedFragments passes these arguments on to the contacts page.
         */
        fun newInstance(justSigned: Boolean, additional: Parcelable?): CommunicationFragment {
            val fragment = CommunicationFragment()
            val args = Bundle()
            args.putBoolean("justSigned", justSigned)
            args.putParcelable("additional", additional)
            fragment.arguments = args
            return fragment
        }

    }

}
