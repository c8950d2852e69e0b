/*
 * Shows a list of PhotoBusinessModel items in a RecyclerView. Each row has two image slots:
 * PHOTO_IMAGE items fill the business image, and every other type fills the cover image. Only
 * VIDEO_COVER also shows the video container. Images load through Glide with a spinning
 * placeholder and an error drawable, and a failed load adds a border to the wrapper. Taps on
 * either image pass the item to didClick, but a tap on the business image is ignored when its url
 * is empty.
 */
package zenrolor.adapters

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.circularreveal.CircularRevealRelativeLayout
import net.talrolor.xmap.R
import zenrolor.enums.PhotoBusinessType
import zenrolor.models.PhotoBusinessModel

/**
 * Items are read by position both at bind time and at click time, so changes to this list must be
 * reported to the adapter.
 */
class AdapterBusinessImage(
    val urls: List<PhotoBusinessModel>,
    val didClick: (PhotoBusinessModel) -> Unit
) : RecyclerView.Adapter<AdapterBusinessImage.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val imageBusiness = view.findViewById<AppCompatImageView>(R.id.image_business)
        val imageCover = view.findViewById<AppCompatImageView>(R.id.image_cover)
        private val onCoverImage = view.findViewById<CircularRevealRelativeLayout>(R.id.on_cover_image)
        private val onBusinessImage =
            view.findViewById<CircularRevealRelativeLayout>(R.id.on_business_image)
        private val containerVideo = view.findViewById<CircularRevealRelativeLayout>(R.id.container_video)

        fun bind(item: PhotoBusinessModel) {

            // Example: a VIDEO_COVER item hides the business wrapper, shows the cover image and
            // makes the video container visible. Any other non-photo type shows the cover with the
            // video container invisible.
            when {
                (item.photoBusinessType == PhotoBusinessType.PHOTO_IMAGE) -> {
                    onBusinessImage.visibility = View.VISIBLE
                    onCoverImage.visibility = View.GONE
                    loadImage(onBusinessImage, imageBusiness, item)
                    // INVISIBLE rather than GONE keeps the container's layout space.
                    containerVideo.visibility = View.INVISIBLE
                }
                else -> {
                    onBusinessImage.visibility = View.GONE
                    onCoverImage.visibility = View.VISIBLE
                    loadImage(onCoverImage, imageCover, item)

                    when (item.photoBusinessType) {
                        PhotoBusinessType.VIDEO_COVER -> containerVideo.visibility = View.VISIBLE
                        else -> containerVideo.visibility = View.INVISIBLE
                    }
                }
            }
        }

        /**
         * The onBusinessImage parameter shadows the field. It is whichever wrapper the caller
         * passes, business or cover, and it receives the failure border.
         */
        private fun loadImage(
            onBusinessImage: CircularRevealRelativeLayout,
            image: AppCompatImageView, item: PhotoBusinessModel
        ) {
            // The spinner serves as the placeholder. Its stroke and radius are in pixels, and the
            // trim from 0 to 0.75 draws three quarters of a ring.
            val circularProgressDrawable = CircularProgressDrawable(image.context)
            circularProgressDrawable.strokeWidth = 5f
            circularProgressDrawable.centerRadius = 30f
            circularProgressDrawable.setStartEndTrim(0f, 0.75f)
            circularProgressDrawable.start()

            // The image is centre-cropped and the no-image icon is shown on error.
            // DiskCacheStrategy.ALL caches both the source data and the transformed result.
            val options = RequestOptions.bitmapTransform(CenterCrop())
                .placeholder(circularProgressDrawable)
                .error(ContextCompat.getDrawable(image.context, R.drawable.no_image_icon))
                .diskCacheStrategy(DiskCacheStrategy.ALL)


            Glide.with(image.context)
                .load(item.url)
                .apply(options)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // The border is applied only on failure, and nothing clears it, so a
                        // recycled wrapper may still carry it.
                        onBusinessImage.setBackgroundResource(R.drawable.status_container_border)
                        circularProgressDrawable.stop()
                        // Returning false lets Glide still show the error drawable.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {

                        circularProgressDrawable.stop()
                        // Returning false lets Glide put the resource into the view as usual.
                        return false
                    }

                })
                .into(image)
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.container_top_details_image_item, parent, false)
        )

    override fun getItemCount(): Int = urls.size

    /**
     * Click listeners are set again on every bind, which replaces the ones from the row's previous
     * item.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(urls[position])

        holder.imageBusiness.setOnClickListener {
            // The url check uses the position captured at bind time. The item passed to didClick
            // is looked up by adapterPosition at tap time.
            if (urls[position].url.isNotEmpty())
                didClick(urls[holder.adapterPosition])
        }

        holder.imageCover.setOnClickListener {
            // Cover taps are forwarded with no url check.
            didClick(urls[holder.adapterPosition])
        }
    }
}
