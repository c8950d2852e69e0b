/*
 * Click handler that forwards every click to StopCapture.
 */
package core.main

import android.view.View

internal class StopCaptureClickListener(
    private val stopCapture: StopCapture
) : View.OnClickListener {

    override fun onClick(view: View) {
        stopCapture.invoke()
    }
}
