package entities

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import kotlin.math.min

/**
 * A container that, while recording, draws rings growing out from its centre and fading away
 * behind its children (the button it holds). startRippleAnimation starts the rings and
 * stopRippleAnimation stops and clears them.
 */
class RecordingPulseLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.rgb(229, 57, 53)
    }
    private var animator: ValueAnimator? = null
    private var progress = 0f

    init {
        setWillNotDraw(false)
    }

    fun startRippleAnimation() {
        if (animator?.isRunning == true) return
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = RIPPLE_DURATION
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun stopRippleAnimation() {
        animator?.cancel()
        animator = null
        progress = 0f
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (animator != null) {
            val maxRadius = min(width, height) / 2f
            val minRadius = maxRadius / 3f
            // The rings are spread evenly over one cycle, so one starts as another fades out.
            for (i in 0 until RIPPLE_COUNT) {
                val fraction = (progress + i.toFloat() / RIPPLE_COUNT) % 1f
                paint.alpha = ((1f - fraction) * MAX_ALPHA).toInt()
                canvas.drawCircle(width / 2f, height / 2f, minRadius + (maxRadius - minRadius) * fraction, paint)
            }
        }
        super.dispatchDraw(canvas)
    }

    override fun onDetachedFromWindow() {
        stopRippleAnimation()
        super.onDetachedFromWindow()
    }

    private companion object {
        const val RIPPLE_COUNT = 3
        const val RIPPLE_DURATION = 1500L
        const val MAX_ALPHA = 120
    }
}
