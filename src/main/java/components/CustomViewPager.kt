package components

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class CustomViewPager(ct: Context, attrs: AttributeSet) : ViewPager(ct, attrs) {

    /**
     * Read on every touch event, so a change takes effect from the next event.
     */
    var swipeEnabled = true

    /**
     * A ViewPager whose swiping can be switched off. When swipeEnabled is false, it neither
     * intercepts nor handles touches. While it is enabled, any exception from the base handling
     * counts as not handled. Arrow-key paging is always refused.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (swipeEnabled) {
            try {
                super.onTouchEvent(ev)
            } catch (e: Exception) {
                false
            }
        } else {
            false
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (swipeEnabled) {
            try {
                super.onInterceptTouchEvent(ev)
            } catch (e: Exception) {
                false
            }
        } else {
            false
        }
    }

    override fun arrowScroll(direction: Int): Boolean {
        return false
    }
}
