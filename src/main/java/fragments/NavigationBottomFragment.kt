/*
 * Hosts a view pager with a CustomTabsFragment tab strip and keeps the strip's selected tab in
 * step with the pager page. onCreateView adds the strip once, subscribe registers this fragment as
 * a page listener, and onPageSelected forwards each new position to the strip.
 */
package fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import bundle.R

class NavigationBottomFragment : ViewPagerFragment() {
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {

		this.beforeInflate()
		val layout =
			inflater.inflate(R.layout.layout_navigation_bottom, container, false)
		afterInflate(layout)

		// Runs only on first creation, because after recreation the fragment manager already holds
		// the restored strip and adding it again would duplicate it.
		if (savedInstanceState == null) {
			val arguments = Bundle()
			arguments.putParcelable(
				"keyNavigationList",
				dataSource?.navigationList
			)

			val fragment =
				CustomTabsFragment()
			fragment.arguments = arguments
			fragmentManager?.beginTransaction()?.add(
				R.id.customTabs,
				fragment
			)?.commit()
		}

		this.subscribe()
		return layout
	}

	fun setContainerPosition(
		position: Int
	){
		viewPager?.currentItem = position
	}

	override fun subscribe(){
		viewPager?.post(
			object: Runnable{
				override fun run() {
					this@NavigationBottomFragment.viewPager?.addOnPageChangeListener(
						this@NavigationBottomFragment
					)
				}
			}
		)
	}

	override fun onPageSelected(position: Int) {
		super.onPageSelected(position)
		val fragment = fragmentManager?.findFragmentById(
			R.id.customTabs
		)
		if(fragment is CustomTabsFragment){
			fragment.selectTab(
				position
			)
		}
	}


}
