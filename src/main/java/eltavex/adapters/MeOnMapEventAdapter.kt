/*
 * Shows a list of events in a RecyclerView. updateItems replaces the whole list and triggers a
 * full rebind. Each holder binds its row through a data-binding view model, and a tap reports the
 * event's ID through the constructor callback.
 */
package eltavex.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import eltavex.models.MeOnMapEventItemM
import eltavex.view_models.MeOnMapEventItemViewModel
import net.talrolor.xmap.R
import net.talrolor.xmap.databinding.MeonmapLayoutXpointEventBinding

class MeOnMapEventAdapter(val didClickEvent: (String) -> Unit) :
    RecyclerView.Adapter<MeOnMapEventAdapter.ViewHolder>()
{
    /**
     * Stays unset until the first updateItems call; getItemCount guards against that by reporting
     * 0.
     */
    private lateinit var listEvent: List<MeOnMapEventItemM>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            R.layout.meonmap_layout_zenrolor,
            parent,
            false
        )
    )

    override fun getItemCount() = if (this::listEvent.isInitialized) {
        listEvent.count()
    } else {
        0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.setOnClickListener {
            // A null eventID is reported as an empty string, so the callback always receives a
            // non-null value.
            didClickEvent(listEvent[position].eventID ?: "")
        }
        holder.bind(listEvent[position])
    }

    fun updateItems(listEvent: List<MeOnMapEventItemM>) {
        this.listEvent = listEvent
        notifyDataSetChanged()
    }

    class ViewHolder(private val binding: MeonmapLayoutXpointEventBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * There is one view model per holder; it is reused across rebinds and reassigned to the
         * binding on each bind.
         */
        private val viewModel = MeOnMapEventItemViewModel()

        fun bind(item: MeOnMapEventItemM) {
            viewModel.bind(item.title, item.coverUrl, item.eventHoursLine, item.eventType, item.typeIcon)
            binding.viewModel = viewModel
        }
    }
}
