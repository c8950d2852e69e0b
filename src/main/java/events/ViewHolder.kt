/*
 * Caches one event row's logo, title, location and date views, looked up once at creation so
 * binding avoids repeated findViewById calls; the title id comes from mlib's resources.
 */
package events

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import net.talrolor.xmap.R

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val logo: AppCompatImageView
    val title: MaterialTextView
    val location: MaterialTextView
    val date: MaterialTextView

    init {
        logo = view.findViewById(R.id.logo)
        title = view.findViewById(mlib.R.id.title)
        location = view.findViewById(R.id.location)
        date = view.findViewById(R.id.date)
    }
}
