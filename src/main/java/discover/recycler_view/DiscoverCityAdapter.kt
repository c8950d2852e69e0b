/*
 * Lists cities with their name and country. It diffs submitted lists through DiscoverCityDiff and
 * pushes the tapped City into selectItemSubject for subscribers.
 */
package discover.recycler_view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import discover.models.City
import discover.recycler_view.view_holders.DiscoverCityViewHolder
import io.reactivex.subjects.PublishSubject
import net.talrolor.xmap.R

class DiscoverCityAdapter(
    private val selectItemSubject: PublishSubject<City>
) : ListAdapter<City, DiscoverCityViewHolder>(DiscoverCityDiff()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscoverCityViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_discover_city, parent, false)

        return DiscoverCityViewHolder(view)
    }

    override fun onBindViewHolder(holder: DiscoverCityViewHolder, position: Int) {
        val item = getItem(holder.adapterPosition)

        holder.city.text = item.city
        holder.country.text = item.country

        // Captures the item bound now. Rebinding replaces the listener, so a reused row emits the
        // city it currently shows.
        holder.itemView.setOnClickListener {
            selectItemSubject.onNext(item)
        }
    }
}
