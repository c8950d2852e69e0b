// Stand-in for material's com.google.android.material.progressindicator.ProgressIndicator, which
// only material 1.3.0 alphas had (no registry here serves it): a determinate horizontal progress
// bar from 0 to 100, built on the platform ProgressBar. Only what the app calls: the view itself
// (from a layout) and its progress.
package com.google.android.material.progressindicator

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class ProgressIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyleAttr) {

    init {
        isIndeterminate = false
        max = 100
    }
}
