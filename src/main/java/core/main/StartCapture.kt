/*
 * Starts recording in the fast camera fragment once the preview is shown, or hides the preview
 * with cancel when no fragment is set.
 */
package core.main

import android.view.WindowManager
import entities.RecordingPulseLayout
import fragments.FastCameraFragment
import kotlin.jvm.internal.Ref

internal class StartCapture(
    private val fragment: MainFragment,
    private val fastCameraFragment: Ref.ObjectRef<FastCameraFragment?>,
    private val showVideoMenu: ShowVideoMenu,
    private val hidePreview: HidePreview,
    private val buttonCancelPulse: RecordingPulseLayout
) : (() -> Unit) {

    override fun invoke() {
        fastCameraFragment.element?.run {
            // Completion callback that shows any non-blank message, then hides the preview,
            // passing the capture result as the cancel flag.
            if (startCapture(showVideoMenu, { success, message ->
                    if (message.isNotBlank()) {
                        fragment.showMessage(message)
                    }
                    hidePreview.invoke(success, null)
                })) {
                buttonCancelPulse.startRippleAnimation()
                // The screen stays on while recording; HidePreview clears this flag.
                fragment.activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        } ?: hidePreview.invoke(true, null)
    }
}
