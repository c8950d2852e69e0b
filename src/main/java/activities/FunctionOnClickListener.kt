/*
 * Adapts a Kotlin function to a click listener, passing the clicked view, possibly null, to it.
 */
package activities

import android.view.View

internal class FunctionOnClickListener(private val function: (View?) -> Unit) : View.OnClickListener {
    override fun onClick(view: View?) {
        function.invoke(view)
    }
}
