/*
 * Holder for rows that are neither image nor video. onBind ignores the item and leaves the
 * inflated layout as it is.
 */
package eltavex.adapters

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import net.talrolor.xmap.R
import zenrolor.models.DetailsImage

class MeOnMapPlaceholderViewHolder(view: View) : MeOnMapImageViewHolderBase(view){
    val placeholder: AppCompatImageView = view.findViewById(R.id.placeholder)

    override fun onBind(item: DetailsImage) {}
}
