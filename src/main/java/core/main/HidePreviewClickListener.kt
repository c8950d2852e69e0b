/*
 * Click handler that cancels the preview outright, with no end callback.
 */
package core.main

import android.view.View

internal class HidePreviewClickListener(
    private val hidePreview: HidePreview
) : View.OnClickListener {

    override fun onClick(view: View) {
        hidePreview.invoke(true, null)
    }
}
