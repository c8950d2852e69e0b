/*
 * Shows consulting items in a RecyclerView, each row bound through its own ConsultViewModel to an
 * icon and a name. Data arrives through updateData, and a row click hands the tapped item to the
 * optional ConsultInterface callback.
 */
package consulting.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import consulting.interfaces.ConsultInterface
import consulting.models.ConsultItem
import consulting.view_models.ConsultViewModel
import net.talrolor.xmap.R
import net.talrolor.xmap.databinding.ConsultItemBinding

class ConsultAdapter(private val consultingImpl: ConsultInterface?) :
    RecyclerView.Adapter<ConsultAdapter.ViewHolder>() {
    private lateinit var listConsult: List<ConsultItem>

    class ViewHolder(private val binding: ConsultItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        // One view model per holder, reused when the holder is rebound; bind overwrites its
        // values.
        private val viewModel = ConsultViewModel()


        fun bind(item: ConsultItem) {
            viewModel.bind(item.itemIcon, item.itemName)
            binding.viewModel = viewModel
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding: ConsultItemBinding =
            DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.consult_item, parent, false)
        return ViewHolder(binding)
    }

    // The list stays empty until the first updateData call
    override fun getItemCount() = if (::listConsult.isInitialized) listConsult.size else 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The listener is replaced on every bind and captures the position it was bound at.
        holder.itemView.setOnClickListener {
            consultingImpl?.didEventItemConsult(listConsult[position])
        }
        holder.bind(listConsult[position])
    }

    /**
     * A null list keeps the previous data but still triggers a full refresh.
     */
    fun updateData(listConsult: List<ConsultItem>?) {
        if (listConsult != null) {
            this.listConsult = listConsult
        }
        notifyDataSetChanged()
    }
}
