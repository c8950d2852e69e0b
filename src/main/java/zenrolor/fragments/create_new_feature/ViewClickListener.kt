/*
 * Click listener that forwards each clicked view to the wrapped function.
 */
package zenrolor.fragments.create_new_feature

import android.view.View

internal class ViewClickListener(private val function: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        function.invoke(view)
    }
}
