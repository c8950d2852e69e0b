/*
 * An image zoom view that, on every touch, tells its parent whether it may intercept touch events.
 * While the scale is above 1, interception is blocked so a scrolling container cannot take over
 * panning. At scale 1 or less, interception is allowed again.
 */
package components

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import it.sephiroth.android.library.imagezoom.ImageViewTouch
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase

class CustomImageViewTouch : ImageViewTouch {

    constructor(customContext: Context, attrs: AttributeSet) : super(customContext, attrs) {
        this.setOnTouchListener(CustomOnTouchListener())
        this.displayType = ImageViewTouchBase.DisplayType.FIT_IF_BIGGER
    }

    // While zoomed in, keep the parent from stealing the touch events
    private inner class CustomOnTouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (scale > 1f) {
                parent.requestDisallowInterceptTouchEvent(true)
            } else {
                parent.requestDisallowInterceptTouchEvent(false)
            }
            // Returning false leaves the event unconsumed, so the view's own zoom and pan handling
            // still runs after this check.
            return false
        }
    }

}
