/*
 * Holds one contacts list row's views, looked up once when the holder is built so binding code
 * reads these fields instead of searching the row again.
 */
package fragments.tabs.contacts

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textview.MaterialTextView

import net.talrolor.xmap.R

class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
{
    /**
     * Each lookup expects the row layout to contain that id.
     */
    val logo: AppCompatImageView = view.findViewById(R.id.logo)
    val initials: MaterialTextView = view.findViewById(R.id.initials)
    val primary: MaterialTextView = view.findViewById(R.id.primary)
    val secondary: MaterialTextView = view.findViewById(R.id.secondary)
    val favorite: AppCompatImageView = view.findViewById(R.id.favorite)
    val leadLetter: MaterialTextView = view.findViewById(R.id.leadLetter)
}
