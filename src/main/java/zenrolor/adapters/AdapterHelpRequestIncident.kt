/*
 * Shows DetailsImage items using one of three view holders chosen by the item's type: image,
 * video, or placeholder. The view type returned for each position is the type's itemType number,
 * and onCreateViewHolder matches it against the IMAGE and VIDEO values. Image and video holders
 * get the shared clickImageSubject so they can emit tapped items, while the placeholder receives
 * none.
 */
package zenrolor.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.subjects.PublishSubject
import net.talrolor.xmap.R
import zenrolor.models.DetailsImage
import zenrolor.models.DetailsImageType
import zenrolor.view_holders.HelpRequestImageViewHolder
import zenrolor.view_holders.HelpRequestImageViewHolderBase
import zenrolor.view_holders.HelpRequestPlaceHolderViewHolder
import zenrolor.view_holders.HelpRequestVideoViewHolder

class AdapterHelpRequestIncident(
    private val dataSource: List<DetailsImage>,
    private val clickImageSubject: PublishSubject<DetailsImage>
) : RecyclerView.Adapter<HelpRequestImageViewHolderBase>() {

    /**
     * Each DetailsImageType gives a distinct view type, so RecyclerView reuses a holder only for
     * items of the same kind.
     */
    override fun getItemViewType(position: Int): Int = dataSource[position].type.itemType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HelpRequestImageViewHolderBase {
        // Any itemType other than IMAGE or VIDEO falls to the placeholder layout, which has no
        // click subject.
        return when (viewType) {
            DetailsImageType.IMAGE.itemType -> HelpRequestImageViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_help_request_image,
                    parent,
                    false
                ),
                clickImageSubject
            )

            DetailsImageType.VIDEO.itemType -> HelpRequestVideoViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_help_request_video,
                    parent,
                    false
                ),
                clickImageSubject
            )

            else -> HelpRequestPlaceHolderViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_help_request_placeholder,
                    parent,
                    false
                )
            )
        }
    }

    override fun getItemCount(): Int = dataSource.size

    override fun onBindViewHolder(holder: HelpRequestImageViewHolderBase, position: Int) {
        // The item is looked up by holder.adapterPosition rather than the position argument.
        holder.onBind(dataSource[holder.adapterPosition])
    }

}
