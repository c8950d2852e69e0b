/*
 * Builds a top tab bar from the data source's navigation items, colors it from an optional Theme
 * argument and links it both ways with the view pager. Tab taps move the pager and page swipes
 * move the tab indicator. subscribe also registers this fragment as a page listener.
 */
package fragments

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import bundle.R

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout

import entries.mapping.theme.Theme

class NavigationTopFragment() : ViewPagerFragment() {
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		this.beforeInflate()
		val layout =
			inflater.inflate(R.layout.layout_navigation_top, container, false)

		val items = dataSource?.navigationList?.items

		// With no items a snackbar is posted and the bare layout is returned, so afterInflate and
		// subscribe never run.
		if (items == null) {
			layout.post(object: Runnable {
				override fun run() {
					Snackbar.make(layout, "O_o", Snackbar.LENGTH_LONG).show()
				}
			})
			return layout
		}

		val theme = this.arguments?.getParcelable<Theme>("keyTheme")

		val tabs = layout.findViewById<TabLayout>(R.id.tabs)

		// Each color is optional, and Color.parseColor throws on a string it cannot parse.
		theme?.let {
			it.primaryColor()?.let {
				tabs.setBackgroundColor(Color.parseColor(it))
			}

			it.tabBarItemColor()?.let {
				tabs.setTabTextColors(
					ColorStateList.valueOf(Color.parseColor(it))
				)
			}

			it.tabBarLabelColor()?.let {
				tabs.setSelectedTabIndicatorColor(Color.parseColor(it))
			}
		}

		for(i in items) {
			tabs.addTab(tabs.newTab().setText(i.text))
		}


		this.afterInflate(layout)

		viewPager?.let {
			it.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabs))

			tabs.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(it))
		}

		this.subscribe()
		return layout
	}

	override fun subscribe(){
		viewPager?.addOnPageChangeListener(this)
	}
}
