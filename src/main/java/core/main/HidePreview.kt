/*
 * Tears down the fast camera preview. It ends the camera fragment's session and hides the pulsing
 * cancel button at once, then removes the preview 150 ms later and animates it away.
 * hideCameraPreview receives the caller's end callback.
 */
package core.main

import android.view.View
import android.view.WindowManager
import entities.RecordingPulseLayout
import fragments.FastCameraFragment
import kotlin.jvm.internal.Ref

internal class HidePreview(
    private val fragment: MainFragment,
    private val fastCameraFragment: Ref.ObjectRef<FastCameraFragment?>,
    private val buttonCancelPulse: RecordingPulseLayout,
    private val removeFastPreview: () -> Unit
) : (Boolean, (() -> Unit)?) -> Unit {

    override fun invoke(cancel: Boolean, end: (() -> Unit)?) {
        // Cleared first so the fragment's cancel hook, set by ShowPreview, cannot start this
        // teardown a second time.
        fragment.cancelPreviewCallback = null
        if (cancel) {
            fastCameraFragment.element?.cancel()
        } else {
            fastCameraFragment.element?.stop()
        }
        buttonCancelPulse.visibility = View.INVISIBLE
        buttonCancelPulse.stopRippleAnimation()
        fragment.buttonFastCamera.postDelayed({
            removeFastPreview.invoke()
            fragment.hideCameraPreview(fragment.buttonFastCamera, end)
        }, 150L)
        fragment.activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
