/*
 * Adapts a Kotlin lambda taking a View into a View.OnClickListener that forwards each click.
 */
package map

import android.view.View

internal class ClickListenerFromFunction(private val function: (view: View) -> Unit) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        function(view as View)
    }
}
