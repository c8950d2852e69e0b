/*
 * Shows a fixed list of cities as buttons and reports taps through a PublishSubject. The list is
 * kept as given with no diffing, and the adapter has no method to replace it.
 */
package discover.recycler_view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import discover.models.City
import discover.recycler_view.view_holders.DiscoverCityNearViewHolder
import io.reactivex.subjects.PublishSubject
import net.talrolor.xmap.R

class DiscoverCitiesNearAdapter(
    private val dataSource: List<City>,
    private val clickSubject: PublishSubject<City>
) : RecyclerView.Adapter<DiscoverCityNearViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscoverCityNearViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_discover_city_near, parent, false)

        return DiscoverCityNearViewHolder(view)
    }

    override fun onBindViewHolder(holder: DiscoverCityNearViewHolder, position: Int) {
        val city = dataSource[holder.adapterPosition]
        holder.nearCity.text = city.city

        // The listener is replaced on every bind, so a recycled button emits only the city from
        // its latest binding.
        holder.nearCity.setOnClickListener {
            clickSubject.onNext(city)
        }
    }

    override fun getItemCount(): Int = dataSource.size
}
