/*
 * Shows a list of TypePresenter items in a RecyclerView and reports taps through a PublishSubject.
 * The TypeList given at construction picks one layout and holder class for every row. Each bound
 * row pushes its item to the subject when clicked, so the caller subscribes to that subject to
 * react to selections.
 */
package entities.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import entities.enums.TypeList
import entities.view_holders.VhItemListBase
import entities.view_holders.VhItemListNormal
import entities.view_holders.VhItemListWithImage
import io.reactivex.subjects.PublishSubject
import net.talrolor.xmap.R
import zenrolor.models.TypePresenter

/**
 * The list is read by index on each bind, and its size is the item count.
 */
class AdapterItemList(
    val dataSource : List<TypePresenter>,
    private val typeList: TypeList,
    private val clickItemSubject: PublishSubject<TypePresenter>
) : RecyclerView.Adapter<VhItemListBase>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VhItemListBase {
        val layoutInflater = LayoutInflater.from(parent.context)
        // viewType is ignored, so the layout depends only on typeList and all rows in one adapter
        // share it.
        return when (typeList) {
            TypeList.NORMAL -> {
                val view = layoutInflater.inflate(R.layout.item_list_normal, parent, false)
                VhItemListNormal(view)
            }
            TypeList.WITH_IMAGE_SMALL -> {
                val view = layoutInflater.inflate(R.layout.item_list_with_image_small, parent, false)
                VhItemListWithImage(view)
            }
            else -> {
                val view = layoutInflater.inflate(R.layout.item_list_with_image, parent, false)
                VhItemListWithImage(view)
            }
        }
    }

    override fun getItemCount(): Int = dataSource.size

    override fun onBindViewHolder(holder: VhItemListBase, position: Int) {
        val item  = dataSource[position]
        when (typeList) {
            TypeList.NORMAL -> {
                holder.bind(item)
            }
            else -> {
                holder.bind(item)
            }
        }

        // The listener is set again on every bind, so a recycled view emits the item at its
        // current position, not the one it showed before.
        holder.itemView.setOnClickListener {
            clickItemSubject.onNext(item)
        }
    }
}
