/*
 * Extends the payload card with a second type icon that appears only when the cover image fails to
 * load, built from the type and subType fields stored by the base bind.
 */
package discover.recycler_view.view_holders

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import discover.models.Discover
import discover.models.DiscoverPresenter
import extensions.getResIdIconByXPointType
import net.talrolor.xmap.R

open class DiscoverViewHolderPayloadRectangle(view: View) : DiscoverViewHolderPayload(view) {
    private val typeIcon = view.findViewById(R.id.typeIcon) as AppCompatImageView

    override fun onBind(presenter: DiscoverPresenter, onSelected: (Discover?) -> Unit) {
        // Hidden before the base bind starts the image request, so a recycled holder shows the
        // icon only if this item's load also fails.
        typeIcon.setVisibility(View.INVISIBLE)
        super.onBind(presenter, onSelected)
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        // No icon is shown when type is null or empty, as for unknown payloads.
        if (!TextUtils.isEmpty(type)) {
            val context = itemView.context
            typeIcon.setImageResource(context.getResIdIconByXPointType(type, subType, R.drawable.icon_business))
            typeIcon.setVisibility(View.VISIBLE)
        }
        return super.onLoadFailed(e, model, target, isFirstResource)
    }
}
