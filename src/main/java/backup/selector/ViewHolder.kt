/*
 * Caches the row's two text views so each bind sets the text without looking them up again.
 */
package backup.selector

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textview.MaterialTextView

import net.talrolor.xmap.R

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

	val primary: MaterialTextView = view.findViewById(R.id.primary)
	val secondary: MaterialTextView = view.findViewById(R.id.secondary)
}
