package chat.fragments

import android.view.View

/**
 * Adapts a Kotlin (View) -> Unit function to View.OnClickListener for click wiring.
 */
internal class ViewClickListenerAdapter(
    private val function: (View) -> Unit
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        // The view is passed on as is, even when null; targets check their own parameters.
        @Suppress("UNCHECKED_CAST")
        (function as (View?) -> Unit)(p0)
    }
}
