/*
 * Reads a DataSource from the fragment arguments, shows one child fragment per navigation item in
 * a ViewPager, and updates the action bar from whichever page fragment matches the selected
 * position. Subclasses must call beforeInflate before afterInflate, because afterInflate builds
 * nothing while dataSource is null. Pages are matched by the id "tab<n>.html", where n is one more
 * than the zero-based pager position, both when the adapter creates fragments and when the action
 * bar is updated. refresh forwards to every child fragment that implements IRefresh.
 */
package fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import bundle.R
import contracts.IRefresh
import entries.mapping.datasource.DataSource
import fragments.content.MosaicFragment
import fragments.content.PageFragment
import fragments.content.WebFragment

/*
 * used to bind view of SectionsPagerAdapter with data.
 */
abstract class ViewPagerFragment : Fragment(), ViewPager.OnPageChangeListener, IRefresh {
    protected var dataSource: DataSource? = null
    protected var viewPager: ViewPager? = null

    /*
    setup dataSource
    */
    protected fun beforeInflate() {
        dataSource = this.arguments?.getParcelable("keyDataSource")
    }

    /*
    setup view pager
    * */
    protected fun afterInflate(view: View) {
        if (dataSource != null) {
            viewPager = view.findViewById(R.id.viewPager)
            viewPager?.let { viewPager ->
                viewPager.offscreenPageLimit = (dataSource!!.navigationList!!.items!!.size - 1)
                this.viewPager!!.adapter = SectionsPagerAdapter(childFragmentManager, dataSource!!)
                // Posted so the update runs after the adapter has added the first page's fragment;
                // run at once, the loop could find no PageFragment yet.
                this.viewPager!!.post {
                    updateActionBar(0)
                }
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        updateActionBar(position)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun refresh() {
        // Iterate through all fragments
        for (fragment in childFragmentManager.fragments) {
            if (fragment is IRefresh) {
                fragment.refresh()
            }
        }
    }

    /*
     * update the action bar from the page fragment shown at the given position
     */
    private fun updateActionBar(position: Int) {
        // childFragmentManager throws when the fragment is detached, and a posted call can arrive
        // after that.
        if (!isAdded) {
            return
        }
        val pos = position + 1
        // Iterate through all fragments
        for (fragment in childFragmentManager.fragments) {
            // discard other fragment
            if (fragment is PageFragment) {
                // Determine current fragment
                if (fragment.page != null) {
                    // Position 0 matches "tab1.html" and position 2 matches "tab3.html"; the first
                    // match wins.
                    if (fragment.page!!.id == "tab$pos.html") {
                        // Update action bar by current fragment
                        fragment.updateActionBar()
                        break
                    }
                }
            }
        }
    }

    private inner class SectionsPagerAdapter internal constructor(fm: FragmentManager, private val dataSource: DataSource) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            // search the page associated with this position
            val pos = position + 1
            // A missing pageList or no matching id leaves page null, which falls through to the
            // WebFragment branch.
            val page = dataSource.pageList?.firstOrNull { it.id == "tab$pos.html" }
            // select type of fragment (mosaic or web)
            if (page?.type == "mosaic") {
                val bundle = Bundle()
                bundle.putParcelable("keyPage", page)
                bundle.putString("keyTitle", arguments?.getString("keyTitle"))

                val fragment = MosaicFragment()
                fragment.arguments = bundle
                return fragment
            } else {
                // create argument for fragment
                val bundle = Bundle()
                bundle.putParcelable("keyPage", page)
                bundle.putBoolean("keyOpenPageInNewActivity", true)
                bundle.putParcelable("keyTheme", arguments?.getParcelable("keyTheme"))
                bundle.putString("keyTitle", arguments?.getString("keyTitle"))
                // create fragment and pass the arguments
                val fragment = WebFragment()
                fragment.arguments = bundle
                return fragment
            }
        }

        override fun getCount(): Int {
            // The page count comes from the navigationList items, not from pageList.
            return dataSource.navigationList!!.items!!.size
        }
    }

    abstract fun subscribe()

} // ViewPagerFragment
