/*
 * Extends the ConstraintLayout MotionLayout so that it intercepts only touches on the discover or
 * discoverPin views, or any touch while a transition is running. dispatchTouchEvent also tracks
 * touches on the pin, and a short, nearly stationary tap toggles the transition between start and
 * end. Exceptions from the superclass touch handling are swallowed and reported as unhandled.
 */
package discover

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View

import constants.Constants

import kotlin.math.abs

import net.talrolor.xmap.R

class MotionLayout : androidx.constraintlayout.motion.widget.MotionLayout {

    private val viewTouch: View by lazy { findViewById(R.id.discover) }
    private val viewClick: View by lazy { findViewById(R.id.discoverPin) }

    /**
     * Records the press position of the last ACTION_DOWN inside the pin. It is not cleared after
     * ACTION_UP, so it carries over between gestures.
     */
    private var startX: Float? = null
    private var startY: Float? = null
    /**
     * Sets the maximum tap length in milliseconds, compared against eventTime minus downTime.
     */
    private val clickDuration = 200
    /**
     * Sets the maximum movement per axis, in event pixels, for the touch to still count as a
     * click.
     */
    private val clickActionThreshold = 200

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // A transition is running when progress is strictly between 0 and 1, and super then
        // receives every touch.
        val transitionInProgress = progress > 0.0f && progress < 1.0f
        val eventInsideTarget = touchEventInsideTargetView(viewTouch, ev) || touchEventInsideTargetView(viewClick, ev)
        return if (transitionInProgress || eventInsideTarget)
            try {
                super.onInterceptTouchEvent(ev)
            } catch (e: Exception) {
                false
            }
        else false
    }

    /**
     * Compares event coordinates, which are relative to this layout, with the child's bounds in
     * its parent, so the test is exact only for direct children. Edges are exclusive.
     */
    private fun touchEventInsideTargetView(v: View, ev: MotionEvent) =
        ev.x > v.left && ev.x < v.right && ev.y > v.top && ev.y < v.bottom

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val eventInsidePin = touchEventInsideTargetView(viewClick, ev)
        if (eventInsidePin)
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX = ev.x
                    startY = ev.y
                }
                MotionEvent.ACTION_UP -> {
                    val endX = ev.x
                    val endY = ev.y
                    // a short tap on the pin toggles the transition
                    if (ev.eventTime - ev.downTime < clickDuration) {
                        // Without an earlier ACTION_DOWN on the pin, the start point is null. The
                        // click check is then skipped and the event still reaches super.
                        val sx = startX
                        val sy = startY
                        // For example, a down at (100, 100) and an up at (250, 180) within 150 ms
                        // give deltas of 150 and 80, both within 200, so the touch counts as a
                        // click.
                        if (sx != null && sy != null && isAClick(sx, endX, sy, endY))
                            // The transition toggles only when it rests at either end.
                            if (progress == 1f)
                                transitionToStart()
                            else if (progress == 0f)
                                transitionToEnd()
                            else
                                Log.e(Constants.GLOBAL_TAG, "motion layout (dispatchTouchEvent), should not happen")
                    }
                }
            }
        // The event always reaches super, even after a toggle, so children still receive it.
        return try {
            super.dispatchTouchEvent(ev)
        } catch (e: Exception) {
            false
        }
    }

    private fun isAClick(startX: Float, endX: Float, startY: Float, endY: Float) =
        abs(startX - endX) <= clickActionThreshold && abs(startY - endY) <= clickActionThreshold
}
