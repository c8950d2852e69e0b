/*
 * Holder for a placeholder tile; its onBind ignores the data, so the tile always shows the
 * layout's own placeholder image.
 */
package zenrolor.view_holders

import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import net.talrolor.xmap.R

import zenrolor.models.DetailsImage

class HelpRequestPlaceHolderViewHolder(view: View) : HelpRequestImageViewHolderBase(view) {

    val placeholder: AppCompatImageView = view.findViewById(R.id.placeholder)

    override fun onBind(imageData: DetailsImage) {}
}
