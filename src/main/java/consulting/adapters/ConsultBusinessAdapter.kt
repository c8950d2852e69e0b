/*
 * Lists business points in a RecyclerView with search by title. listData holds the full set and
 * consultListFiltered the rows shown; getFilter narrows listData into consultListFiltered, and
 * updateData replaces both. A row click passes the shown item to the optional ConsultBase
 * callback.
 */
package consulting.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import consulting.interfaces.ConsultBase
import consulting.view_models.ConsultBusinessViewModel
import net.talrolor.xmap.R
import net.talrolor.xmap.databinding.ConsultBusinessItemBinding
import zenrolor.models.XPointMinimDetails

class ConsultBusinessAdapter(private val consultBusinessImpl: ConsultBase?) :
    RecyclerView.Adapter<ConsultBusinessAdapter.ViewHolder>(), Filterable {

    /**
     * Unfiltered source for the filter; it must be set by updateData before filtering runs, since
     * reading an uninitialized lateinit throws.
     */
    lateinit var listData: List<XPointMinimDetails>
    /**
     * Rows actually displayed; starts empty, so getItemCount is 0 before any data.
     */
    var consultListFiltered: List<XPointMinimDetails> = ArrayList()

    class ViewHolder(private val binding: ConsultBusinessItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        private val viewModel = ConsultBusinessViewModel()

        fun bind(item: XPointMinimDetails) {
            viewModel.bind(item.id, item.title, item.tagLine, item.businessType)
            binding.viewModel = viewModel
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding: ConsultBusinessItemBinding =
            DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.consult_business_item, parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount() = consultListFiltered.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.setOnClickListener {
            consultBusinessImpl?.didConsult(consultListFiltered[position])
        }
        holder.bind(consultListFiltered[position])
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val charString = constraint.toString()
                // An empty query restores the full list; otherwise items whose title contains the
                // query ignoring case are kept, e.g. "caf" keeps "Cafe Nord".
                val filtered = if (charString.isEmpty()) {
                    listData
                } else {
                    listData.filter {
                        it.title.contains(charString, true)
                    }
                }
                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // A missing or non-list result returns early and leaves the shown rows unchanged.
                consultListFiltered = results?.values as? List<XPointMinimDetails> ?: return
                notifyDataSetChanged()
            }
        }
    }

    fun updateData(listData: List<XPointMinimDetails>?) {
        if (listData != null) {
            // The shown rows are replaced with the new list at once, dropping any active filter
            // result.
            this.consultListFiltered = listData

            // Diff against the previous list once one has been set
            if (this::listData.isInitialized) {
                // An empty new list skips the diff and leaves listData on its previous entries, so
                // a later empty query brings those rows back.
                if (listData.isNotEmpty()) {
                    // The diff runs from the previous full list, not from the filtered rows that
                    // were on screen.
                    val diffResult = DiffUtil.calculateDiff(
                        BusinessDiffCallback(
                            this.listData,
                            listData
                        )
                    )
                    diffResult.dispatchUpdatesTo(this)
                }
            } else
                this.listData = listData

            if (listData.isNotEmpty())
                this.listData = listData
            // Every non-null update ends in a full refresh, so all rows rebind whether or not a
            // diff was dispatched.
            this.notifyDataSetChanged()
        }
    }


    /**
     * Matches items by id for identity and by equals for content; a null old list counts as empty,
     * so no item matches.
     */
    class BusinessDiffCallback(
        private val oldListData: List<XPointMinimDetails>?,
        private val newListData: List<XPointMinimDetails>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {

            return if (oldListData != null) oldListData.size
            else
                0

        }

        override fun getNewListSize(): Int {
            return newListData.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return if (oldListData != null) {
                // A position past the old list's end is reported as a different item.
                if (oldItemPosition >= oldListData.size) return false
                oldListData[oldItemPosition].id == newListData[newItemPosition].id
            } else false
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return if (oldListData != null) {
                if (oldItemPosition >= oldListData.size) return false

                oldListData[oldItemPosition] == newListData[newItemPosition]

            } else false
        }
    }

}
