/*
 * Opens the fast camera preview and leads into recording. It arms the fragment's cancel hook, then
 * adds and starts the preview, and shows it after 200 ms. Once it is shown, the cancel button
 * fades in over 250 ms, and only after that fade does StartCapture run.
 */
package core.main

import android.animation.Animator
import android.view.View
import entities.RecordingPulseLayout
import fragments.FastCameraFragment
import kotlin.jvm.internal.Ref

internal class ShowPreview(
    private val fragment: MainFragment,
    private val hidePreview: HidePreview,
    private val addFastPreview: () -> Unit,
    private val fastCameraFragment: Ref.ObjectRef<FastCameraFragment?>,
    private val buttonCancelPulse: RecordingPulseLayout,
    private val startCapture: StartCapture
) : (() -> Boolean) {

    override fun invoke(): Boolean {
        // Set before anything else, so from here on the fragment can cancel the preview through
        // this hook.
        fragment.cancelPreviewCallback = { hidePreview.invoke(true, null) }
        addFastPreview.invoke()
        fastCameraFragment.element?.start()
        // Returns postDelayed's result, which is true when the runnable was queued.
        return fragment.buttonFastCamera.postDelayed({
            fragment.showCameraPreview(fragment.buttonFastCamera) {
                buttonCancelPulse.alpha = 0F
                buttonCancelPulse.visibility = View.VISIBLE
                buttonCancelPulse.animate().alpha(1F).setDuration(250L)
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            buttonCancelPulse.startRippleAnimation()
                            startCapture.invoke()
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
            }
        }, 200L)
    }
}
