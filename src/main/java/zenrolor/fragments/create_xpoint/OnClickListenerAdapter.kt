/*
 * Wraps a Kotlin lambda as a View.OnClickListener that passes the clicked view to it.
 */
package zenrolor.fragments.create_xpoint

import android.view.View

internal class OnClickListenerAdapter(private val function: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        function.invoke(v)
    }
}
