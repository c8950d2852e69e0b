/*
 * Caches the city and country text views at creation, so DiscoverCityAdapter can set them on each
 * bind without repeated lookups.
 */
package discover.recycler_view.view_holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import net.talrolor.xmap.R

class DiscoverCityViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val city: MaterialTextView = view.findViewById(R.id.city)
    val country: MaterialTextView = view.findViewById(R.id.country)
}
