/*
 * Base for the help-request media holders, giving them one image-loading routine with two modes.
 * Subclasses call loadImage from onBind. With specificSize it first fetches the bitmap only to
 * read its dimensions, then loads the URL again through the imported loadImage extension at a size
 * that keeps the aspect ratio. Without it, Glide loads straight into the view, center-cropped with
 * rounded corners.
 */
package zenrolor.view_holders

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import android.util.Size

import extensions.loadImage

import net.talrolor.xmap.R

import zenrolor.models.DetailsImage

abstract class HelpRequestImageViewHolderBase(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun onBind(imageData: DetailsImage)

    /**
     * The pending sizing request for this holder, or null; kept so the next bind can cancel it.
     */
    private var sizingTarget: CustomTarget<Bitmap>? = null

    fun loadImage(imageUrl: String, image: AppCompatImageView, specificSize: Boolean) {
        // Clearing first stops a request started for an earlier item from firing onResourceReady
        // into a view now showing another item.
        sizingTarget?.let { Glide.with(image.context).clear(it) }
        sizingTarget = null
        if (specificSize) {
            sizingTarget = Glide.with(image.context)
                    .asBitmap()
                    .load(imageUrl)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                            // Keep the aspect ratio while fitting the desired height
                            val imageAspectRatio = bitmap.height / bitmap.width.toFloat()
                            val expectedHeight = image.context.resources.getDimensionPixelSize(
                                    R.dimen.desirable_horizontal_scrollable_images_height
                            )
                            // With the example ratio 0.5 and a dimension of 200 px this gives a
                            // width of 400 px, keeping the image's proportions.
                            val expectedWidth = (expectedHeight / imageAspectRatio).toInt()

                            image.loadImage(
                                    imageUrl,
                                    overrideSize = Size(expectedWidth, expectedHeight),
                                    cornerRadius = 16
                            )
                        }

                        // The bitmap is only read for its size and never kept, so there is nothing
                        // to release here.
                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
        } else {
            Glide.with(image.context)
                    .asBitmap()
                    .load(imageUrl)
                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(16))))
                    .into(image)
        }
    }
}
