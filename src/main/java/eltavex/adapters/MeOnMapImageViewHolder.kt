/*
 * Binds one profile image row in two stages. It first downloads the bitmap only to learn its
 * aspect ratio. It then passes the same URL to loadImage with a size whose height comes from a
 * dimension resource and whose width keeps that ratio. Leftover requests from the row's previous
 * use are cleared first, and empty URLs show a bundled icon instead.
 */
package eltavex.adapters

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Size
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import extensions.loadImage
import extensions.loadImageFromResources
import net.talrolor.xmap.R
import net.talrolor.xmap.databinding.MeOnMapProfileImageBinding
import zenrolor.models.DetailsImage

class MeOnMapImageViewHolder(private val binding: MeOnMapProfileImageBinding) :
    MeOnMapImageViewHolderBase(binding.root)
{
    private var sizeTarget: CustomTarget<Bitmap>? = null

    override fun onBind(item: DetailsImage)
    {
        // A recycled holder may still have a pending target or image from an earlier item;
        // clearing both stops an old download from landing on this row.
        sizeTarget?.let { Glide.with(binding.meonmapImage).clear(it) }
        sizeTarget = null
        Glide.with(binding.meonmapImage).clear(binding.meonmapImage)

        val options: RequestOptions = RequestOptions
            .bitmapTransform(CenterCrop())
            .error(
                ContextCompat.getDrawable(binding.meonmapImage.context, R.drawable.no_image_icon)
            )
            .diskCacheStrategy(DiskCacheStrategy.ALL)

        if (item.imageUrl.isEmpty()) {
            binding.meonmapImage.loadImageFromResources(R.drawable.no_image_icon)
        } else {
            sizeTarget = Glide.with(binding.meonmapImage)
                .asBitmap()
                .load(item.imageUrl)
                .apply(options)
                .into(object : CustomTarget<Bitmap>() {
                    // Nothing needs releasing here, since the bitmap is only read for its
                    // dimensions.
                    override fun onLoadCleared(placeholder: Drawable?) {}

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        binding.meonmapImage.setImageDrawable(errorDrawable)
                    }

                    override fun onResourceReady(
                        bitmap: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // This is height over width; for example, a bitmap 1200 wide and 800 tall
                        // gives 800/1200 ≈ 0.6667.
                        val proportion = bitmap.height.toFloat() / bitmap.width
                        with(binding.meonmapImage) {
                            val newHeight = context.resources.getDimensionPixelSize(R.dimen.desirable_horizontal_scrollable_images_height)
                            // Width is newHeight divided by proportion, then truncated. With a
                            // 0.6667 ratio and a 300px dimension, 300/0.6667 ≈ 449.99 becomes 449,
                            // giving a size of 449 x 300.
                            loadImage(
                                item.imageUrl,
                                overrideSize = Size((newHeight / proportion).toInt(), newHeight),
                                cornerRadius = 16
                            )
                        }
                    } })
        }
    }
}
