/*
 * Data-binding adapters for three layout attributes. "eventImage" loads a URL into an image view
 * through Glide, showing a spinning progress placeholder while loading and an error icon on
 * failure. "errorText" sets the error on a text input layout. "imgRes" sets a drawable resource on
 * an image view.
 */
package eltavex

import android.graphics.drawable.Drawable
import android.util.Log
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.textfield.TextInputLayout
import constants.Constants
import net.talrolor.xmap.R

@BindingAdapter("eventImage")
fun setEventImage(businessLogo: AppCompatImageView, coverUrl: String?) {
    // A new spinner is built for each bind, so each request's listener stops only its own
    // animation.
    val circularProgress = CircularProgressDrawable(businessLogo.context)
    circularProgress.apply {
        strokeWidth = 5f
        centerRadius = 30f
        setStartEndTrim(0f, 0.75f)
        start()
    }

    // The image is center-cropped. The spinner shows while loading and the no-image icon on
    // failure, and DiskCacheStrategy.ALL caches both the source data and the transformed result.
    val options = RequestOptions.bitmapTransform(CenterCrop())
        .placeholder(circularProgress)
        .error(ContextCompat.getDrawable(businessLogo.context, R.drawable.no_image_icon))
        .diskCacheStrategy(DiskCacheStrategy.ALL) //cache all
    Glide.with(businessLogo)
        .load(coverUrl)
        .apply(options)
        .listener(object : RequestListener<Drawable> {
            // Returning false lets Glide go on to show the error drawable. The spinner is stopped
            // on both outcomes so its animation does not keep running once it is replaced.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>,
                                      isFirstResource: Boolean): Boolean {
                Log.e(Constants.GLOBAL_TAG, "eventImage [ERROR]")
                circularProgress.stop()
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any,
                                         target: Target<Drawable>,
                                         dataSource: DataSource,
                                         isFirstResource: Boolean): Boolean {
                circularProgress.stop()
                return false
            }
        })
        .into(businessLogo)
}

/**
 * A null value clears any error currently shown.
 */
@BindingAdapter("errorText")
fun setErrorText(view: TextInputLayout, errorText: String?) {
    view.error = errorText
}

@BindingAdapter("imgRes")
fun setImgRes(view: AppCompatImageView, res: Int?) {
    // A null resource leaves the current image unchanged.
    res?. let {
        view.setImageResource(it)
    }
}
