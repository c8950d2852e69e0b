/*
 * Holder for video rows. onBind uses Glide to load the item's imageUrl as a center-cropped bitmap
 * into the video view, and Glide cancels any earlier request on that view.
 */
package eltavex.adapters

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import net.talrolor.xmap.R
import zenrolor.models.DetailsImage

class MeOnMapVideoViewHolder(view: View) : MeOnMapImageViewHolderBase(view){
    val video: AppCompatImageView = view.findViewById(R.id.video)

    override fun onBind(item: DetailsImage) {
        Glide.with(video.context)
            .asBitmap()
            .apply(RequestOptions.centerCropTransform())
            .load(item.imageUrl)
            .into(video)
    }
}
