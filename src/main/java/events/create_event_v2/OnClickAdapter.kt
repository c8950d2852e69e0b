/*
 * Lets a Kotlin function act as a view click listener that receives the clicked view.
 */
package events.create_event_v2

import android.view.View

internal class OnClickAdapter(private val function: (View) -> Unit) : View.OnClickListener {

	override fun onClick(view: View) {
		function.invoke(view)
	}
}
