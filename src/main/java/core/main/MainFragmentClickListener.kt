/*
 * Adapts a Kotlin lambda to View.OnClickListener, passing the clicked view through unchanged.
 */
package core.main

import android.view.View

internal class MainFragmentClickListener(private val function: (View?) -> Unit) : View.OnClickListener {
    override fun onClick(view: View?) {
        function(view)
    }
}
