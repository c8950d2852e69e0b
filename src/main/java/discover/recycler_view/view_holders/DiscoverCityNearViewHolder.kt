/*
 * Holds the near_city button, looked up once at creation, which DiscoverCitiesNearAdapter fills
 * and wires on each bind.
 */
package discover.recycler_view.view_holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import net.talrolor.xmap.R

class DiscoverCityNearViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val nearCity: MaterialButton = view.findViewById(R.id.near_city)
}
