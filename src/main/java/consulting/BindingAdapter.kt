/*
 * Provides two data-binding adapters for image views: iconConsulting loads a resource ID through
 * Glide with center-crop, and businessType maps a type string to an icon resource via
 * getResIdIconByXPointType and sets it directly.
 */
package consulting

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import extensions.getResIdIconByXPointType

@BindingAdapter("iconConsulting")
fun setIconConsulting(imageView: AppCompatImageView, imageID: Int?) {
    Glide.with(imageView)
        .load(imageID)
        .centerCrop()
        .into(imageView)
}

@BindingAdapter("businessType")
fun setBusinessType(imageView: AppCompatImageView, businessType: String?) {
    imageView.setImageDrawable(
        ContextCompat.getDrawable(
            imageView.context,
            imageView.context.getResIdIconByXPointType(businessType, null)
        )
    )
}
