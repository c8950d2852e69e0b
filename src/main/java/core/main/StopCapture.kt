/*
 * Handles the stop button: an active capture is stopped, while an idle or missing camera fragment
 * just cancels the preview.
 */
package core.main

import android.view.View
import entities.RecordingPulseLayout
import fragments.FastCameraFragment
import kotlin.jvm.internal.Ref

internal class StopCapture(
    private val fastCameraFragment: Ref.ObjectRef<FastCameraFragment?>,
    private val hidePreview: HidePreview,
    private val buttonCancelPulse: RecordingPulseLayout
) : (() -> Unit) {

    override fun invoke() {
        fastCameraFragment.element?.let { fastCamera ->
            if (fastCamera.isCapturing()) {
                fastCamera.stopCapture()
            } else {
                hidePreview.invoke(true, null)
            }
        } ?: hidePreview.invoke(true, null)
        // Runs in every branch, including the stopCapture one, where HidePreview is not called
        // here.
        buttonCancelPulse.visibility = View.INVISIBLE
    }
}
