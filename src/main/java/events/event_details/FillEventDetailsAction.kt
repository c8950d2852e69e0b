/*
 * Fills the event's cover image when invoked, choosing between two layouts and loading
 * details.coverUrl into the matching view through base.loadImage. With lowQualityImage, the square
 * full image and square date layout are shown and receive the picture. Otherwise the container
 * with imageFull is shown. A Glide listener switches base into image mode on success, or out of it
 * with a default event icon on failure. A missing or empty URL skips loading and shows a
 * placeholder or the initial state.
 */
package events.event_details

import android.content.Context
import android.graphics.Bitmap
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import entities.data.applications.EventDetailsCorrect

import net.talrolor.xmap.R

internal class FillEventDetailsAction(
    private val base: EventDetailsBase,
    private val details: EventDetailsCorrect,
    private val context: Context
) : Function0<Unit> {
    override operator fun invoke() {
        val image: AppCompatImageView

        if (details.lowQualityImage) {
            base.containerImage.visibility = View.INVISIBLE
            base.squareDateLayout.visibility = View.VISIBLE
            base.squareFullImage.visibility = View.VISIBLE
            image = base.squareFullImage
        } else {
            base.containerImage.visibility = View.VISIBLE
            base.squareDateLayout.visibility = View.INVISIBLE
            base.squareFullImage.visibility = View.INVISIBLE
            image = base.imageFull
        }

        val imageListener = object : RequestListener<Bitmap> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>?,
                isFirstResource: Boolean
            ): Boolean {
                base.toggleImageMode(false)
                val defaultDrawable = ContextCompat.getDrawable(context, R.drawable.icon_event)
                base.imageSmall.setImageDrawable(defaultDrawable)
                // Returning false lets Glide go on with its own failure handling for the target.
                return false
            }

            override fun onResourceReady(
                resource: Bitmap?,
                model: Any?,
                target: Target<Bitmap>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                base.toggleImageMode(true)
                return false
            }
        }
        // A null URL falls through the elvis to fillInitialState. The return below leaves invoke
        // itself, so an empty URL neither sets base.imageUrl nor starts a load.
        details.coverUrl?.let { imageUrl ->
            if (imageUrl.isEmpty()) {
                if (details.lowQualityImage) {
                    base.squareFullImage.setImageResource(R.drawable.discover_placeholder_event)
                } else {
                    base.fillInitialState()
                }
                return
            }
            base.imageUrl = imageUrl
            base.loadImage(image, imageUrl, null, true, null, imageListener)
        } ?: base.fillInitialState()
    }
}
