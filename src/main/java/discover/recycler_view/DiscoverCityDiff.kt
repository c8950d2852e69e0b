package discover.recycler_view

import androidx.recyclerview.widget.DiffUtil
import discover.models.City

/**
 * Cities match by id; contents compare with the data class equals, so any changed field rebinds
 * the row.
 */
class DiscoverCityDiff : DiffUtil.ItemCallback<City>() {
    override fun areItemsTheSame(old: City, city: City): Boolean {
        return old.id == city.id
    }

    override fun areContentsTheSame(old: City, city: City): Boolean {
        return old == city
    }
}
