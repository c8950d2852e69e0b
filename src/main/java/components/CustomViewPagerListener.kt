package components

import androidx.viewpager.widget.ViewPager

/**
 * A page change listener that only reports the newly selected page; scrolling is ignored.
 */
abstract class CustomViewPagerListener : ViewPager.OnPageChangeListener {

    override fun onPageSelected(position: Int) {
        onPageChanged(position)
    }

    abstract fun onPageChanged(position: Int)

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
