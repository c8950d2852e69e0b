/*
 * Turns a Kotlin function into a View.OnClickListener that receives the clicked view.
 */
package zenrolor.fragments.xpoint_details

import android.view.View

internal class ViewClickListener(private val onComplete:(View) -> Unit): View.OnClickListener {
    override fun onClick(view: View) {
        onComplete.invoke(view)
    }
}
