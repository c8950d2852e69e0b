/*
 * Shared base for media message holders. Every bind first drops the click listeners, and loadImage
 * gives subclasses one Glide pipeline that center-crops, rounds corners and caches on disk. It
 * reports success or failure through an optional callback, so a subclass can enable interaction
 * once an image is shown.
 */
package chat.viewholders

import android.graphics.drawable.Drawable
import android.view.View

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import chat.MessageHolder

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import entities.data.message.Message

import io.reactivex.subjects.PublishSubject

import kotlin.Pair

import net.talrolor.xmap.R

abstract class VhMediaBase(
      view: View,
      isPrivateChat: Boolean,
      longClickSubject: PublishSubject<Pair<Message, View>>,
) : ViewHolderMainBase(view, isPrivateChat, longClickSubject) {

    override fun bindTo(messageHolder: MessageHolder) {
        super.bindTo(messageHolder)
        // Clearing listeners here means a view reused for a new message never keeps handlers bound
        // to the old one until the subclass adds them again.
        disableClickListeners()
    }

    fun loadImage(
          url: String?,
          imageView: AppCompatImageView,
          @DrawableRes errorId: Int = R.drawable.no_image_icon,
          progress: Boolean,
          onLoadFinished: ((Boolean) -> Unit)? = null
    ) {
        // With progress false no spinner is created, so the placeholder is null and the stop calls
        // in the callbacks do nothing.
        val circularProgressDrawable = if (progress) {
            CircularProgressDrawable(imageView.context).apply {
                strokeWidth = 5f
                centerRadius = 30f
                setStartEndTrim(0f, 0.75f)
                start()
            }
        } else null
        // Cropping runs before rounding, so the 12 px corners are cut on the final cropped bitmap.
        val options = RequestOptions.bitmapTransform(
            MultiTransformation(CenterCrop(), RoundedCorners(12))
        )
            .placeholder(circularProgressDrawable)
            .error(errorId)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide.with(imageView)
            .load(url)
            .apply(options)
            .listener(object : RequestListener<Drawable?> {
                override fun onLoadFailed(
                      e: GlideException?,
                      model: Any,
                      target: Target<Drawable?>,
                      isFirstResource: Boolean
                ): Boolean {
                    circularProgressDrawable?.stop()
                    onLoadFinished?.invoke(false)
                    // Returning false lets Glide still set the error drawable on the view after
                    // the callback reports failure.
                    return false
                }

                override fun onResourceReady(
                      resource: Drawable?,
                      model: Any,
                      target: Target<Drawable?>?,
                      dataSource: DataSource?,
                      isFirstResource: Boolean
                ): Boolean {
                    circularProgressDrawable?.stop()
                    onLoadFinished?.invoke(true)
                    // Returning false lets Glide put the loaded drawable into the view as usual.
                    return false
                }
            })
            .into(imageView)
    }

}
