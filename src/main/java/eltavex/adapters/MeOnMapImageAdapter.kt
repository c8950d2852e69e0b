/*
 * Displays a mixed media strip where each DetailsImage's type picks the row kind. Images, videos
 * and any other type get their own holder classes, which share the onBind contract. updateScreens
 * swaps in a new list and rebinds everything, and taps on items with a URL go to didClick.
 */
package eltavex.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import net.talrolor.xmap.R
import net.talrolor.xmap.databinding.MeOnMapProfileImageBinding
import zenrolor.models.DetailsImage
import zenrolor.models.DetailsImageType

class MeOnMapImageAdapter(val didClick: (DetailsImage) -> Unit) :
    RecyclerView.Adapter<MeOnMapImageViewHolderBase>()
{
    private lateinit var listImage: List<DetailsImage>

    /**
     * The view type is the item's itemType, and onCreateViewHolder compares against the same
     * values, so the two must stay in step.
     */
    override fun getItemViewType(position: Int) = listImage[position].type.itemType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeOnMapImageViewHolderBase =
        when (viewType)
        {
            DetailsImageType.IMAGE.itemType -> {
                val binding: MeOnMapProfileImageBinding =
                    DataBindingUtil.inflate(
                        LayoutInflater.from(parent.context),
                        R.layout.eltavex_profile_image, // layout
                        parent, // view group
                        false
                    )
                MeOnMapImageViewHolder(binding)
            }
            DetailsImageType.VIDEO.itemType -> {
                val view = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.item_help_request_video, parent, false)
                MeOnMapVideoViewHolder(view)
            }
            else -> {
                val view = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.item_help_request_placeholder, parent, false)
                MeOnMapPlaceholderViewHolder(view)
            }
        }

    override fun getItemCount(): Int = if (this::listImage.isInitialized) listImage.size else 0

    override fun onBindViewHolder(
        holder: MeOnMapImageViewHolderBase,
        position: Int
    ) {
        val item = listImage[holder.adapterPosition]

        holder.itemView.setOnClickListener {
            // Items without a URL are not reported, so callers only receive items that have
            // something to open.
            if (item.imageUrl.isNotEmpty()) {
                didClick(item)
            }
        }

        holder.onBind(listImage[position])
    }

    fun updateScreens(listImage: List<DetailsImage>?)
    {
        // A null list is ignored, and the previous contents stay on screen.
        if (listImage != null)
        {
            this.listImage = listImage
            notifyDataSetChanged()
        }
    }

    /**
     * Reading this before the first non-null updateScreens throws, because the lateinit field is
     * still unset.
     */
    fun getList() = listImage
}
