/*
 * Builds a row of equally weighted tabs from a NavigationList in the fragment arguments and keeps
 * one of them highlighted. onCreateView adds one tab per navigation item and tags each with its
 * index. The tabs are styled later, in onViewStateRestored, after any saved position has been
 * restored. Each selection change, whether from a click or from selectTab(position), restyles
 * every tab with the item's selected or normal background, icon and text color. A click also
 * passes the new position to the NavigationBottomFragment in the navigationView container.
 */
package fragments

import android.graphics.BitmapFactory
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import bundle.R
import entries.Data
import entries.mapping.datasource.Navigation
import entries.mapping.datasource.NavigationList

class CustomTabsFragment : Fragment() {
    /**
     * Read from the arguments each time the view is created; while it is null, no tabs are built
     * or styled.
     */
    private var navigationList: NavigationList? = null
    /**
     * Index of the highlighted tab, compared with each tab's Integer tag; it starts at 0 and is
     * kept across recreation through the saved state bundle.
     */
    private var selectedTabPosition: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val bundle = arguments
        navigationList = bundle?.getParcelable(keyNavigationList)
        val view = inflater.inflate(R.layout.layout_custom_tabs, container, false)
        populateTabs(inflater, container, view)
        return view
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        bundle.putInt(keySelectedTabPosition, selectedTabPosition)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null)
            selectedTabPosition = savedInstanceState.getInt(keySelectedTabPosition)
        // Styling happens here rather than in onCreateView, so the restored position is in place
        // before the tabs are first styled.
        selectTab()
    }

    private fun populateTabs(inflater: LayoutInflater, container: ViewGroup?, view: View) {
        navigationList?.let {
            val navigations = it.items
            if (navigations != null) {
                val tabs = view as LinearLayoutCompat
                tabs.weightSum = 100f
                for (position in navigations.indices) {
                    var customTab =
                        inflater.inflate(R.layout.layout_custom_tab, container, false)
                    customTab = customTab as LinearLayoutCompat
                    val layoutParams = LinearLayoutCompat.LayoutParams(
                        0, LinearLayoutCompat.LayoutParams.MATCH_PARENT
                    )
                    // With a weight sum of 100, the tabs share the width equally: 4 items give
                    // each tab a weight of 25, and the width of 0 lets the weight set its size.
                    layoutParams.weight = tabs.weightSum / navigations.size
                    customTab.setLayoutParams(layoutParams)
                    customTab.setOnClickListener { v ->
                        this.onTabClick(v)
                    }
                    // onTabClick and selectTab read this tag back to get the tab's index.
                    customTab.setTag(position)
                    tabs.addView(customTab)
                }
            }
        }
    }

    private fun selectTab() {
        navigationList?.let {
            val tabs = view as LinearLayoutCompat
            val count = tabs.childCount
            for (i in 0 until count) {
                val customTab = tabs.getChildAt(i)
                // A failure on one tab, such as a color string that cannot be parsed, is only
                // printed, and the loop goes on to style the remaining tabs.
                try {
                    populateTab(
                        customTab, it.items!![i],
                        it.hideTabNames,
                        customTab.tag == selectedTabPosition
                    )
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        }
    }

    private fun populateTab(
        customTab: View, navigation: Navigation,
        hideTabNames: Boolean, highlight: Boolean
    ) {
        var backgroundColor: String?
        var icon: String?
        var textColor: String?
        navigation.apply {
            if (highlight) {
                backgroundColor = selectedBackgroundColor
                icon = selectedIcon
                textColor = selectedTextColor
            } else {
                backgroundColor = this.backgroundColor
                icon = this.icon
                textColor = this.textColor
            }
        }
        //Background
        if (customTab.getTag(R.id.tabImage) == null)
            // The original background is stored once, wrapped in an array so that even a null
            // state counts as stored, and it is restored whenever no color is given.
            customTab.setTag(R.id.tabImage, arrayOf(customTab.background?.constantState))
        if (!backgroundColor.isNullOrEmpty())
            customTab.setBackgroundColor(Color.parseColor(backgroundColor))
        else
            customTab.background = (customTab.getTag(R.id.tabImage) as Array<*>)[0]
                ?.let { (it as Drawable.ConstantState).newDrawable() }
        //Icon
        customTab.findViewById<AppCompatImageView>(R.id.tabImage).setImageBitmap(
            BitmapFactory.decodeFile(
                Data.getFile(icon).absolutePath
            )
        )
        //Text
        val tabText = customTab.findViewById<AppCompatTextView>(R.id.tabText)
        if (tabText.getTag(R.id.tabText) == null)
            // The original text colors are stored once, so an empty textColor can return a
            // previously highlighted tab to its layout colors.
            tabText.setTag(R.id.tabText, tabText.textColors)
        if (!textColor.isNullOrEmpty())
            tabText.setTextColor(Color.parseColor(textColor))
        else
            tabText.setTextColor(tabText.getTag(R.id.tabText) as ColorStateList)
        if (hideTabNames)
            tabText.visibility = View.GONE
        tabText.text = navigation.text
    }

    private fun onTabClick(view: View) {
        selectedTabPosition = view.tag as Int
        selectTab()
        // The bottom navigation fragment is found by its container id and is told the position
        // only if it has the expected type.
        val navigationBottomFragment = this.fragmentManager?.findFragmentById(R.id.navigationView)
        if (navigationBottomFragment is NavigationBottomFragment) navigationBottomFragment.setContainerPosition(
            selectedTabPosition
        )
    }

    /**
     * Lets other code change the highlighted tab; unlike a click, it does not notify the bottom
     * navigation fragment.
     */
    fun selectTab(position: Int) {
        selectedTabPosition = position
        selectTab()
    }

    companion object {
        const val keyNavigationList: String = "keyNavigationList"
        const val keySelectedTabPosition: String = "keySelectedTabPosition"
    }
}
