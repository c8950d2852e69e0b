/*
 * Fills a discover card from a presenter's payload. onBind checks event, post, me-on-map with an
 * account, then xPoint, and uses only the first one present to derive the header text, subtitle,
 * image URL, error drawable, type icon and star row. The image is loaded through Glide with this
 * holder as its request listener, so subclasses can react to a failed load by overriding
 * onLoadFailed. The protected type and subType fields are rewritten on every bind and read back in
 * those callbacks, so they describe the item bound last.
 */
package discover.recycler_view.view_holders

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textview.MaterialTextView
import discover.models.Discover
import discover.models.DiscoverPresenter
import extensions.getResIdIconByXPointType
import net.talrolor.xmap.R
import posts.NewPostFragment

abstract class DiscoverViewHolderPayload(view: View) : DiscoverViewHolder(view), RequestListener<Drawable> {
    private val image = view.findViewById(mlib.R.id.image) as AppCompatImageView

    private val primaryIconType = view.findViewById(R.id.primaryIconType) as AppCompatImageView
    private val primaryText = view.findViewById(R.id.primaryText) as MaterialTextView
    private val secondaryText = view.findViewById(R.id.secondaryText) as MaterialTextView

    private val starTxt = view.findViewById(R.id.starTxt) as MaterialTextView

    private val starGroup = view.findViewById(R.id.starGroup) as Group

    /**
     * Category key for the icon lookup, not the header text: onBind's local type shadows it. Posts
     * set it to map_post and unknown payloads set it to null.
     */
    protected var type: String? = null
    protected var subType: String? = null

    override fun onBind(presenter: DiscoverPresenter, onSelected: (selected: Discover?) -> Unit) {
        // Throws if the presenter has no payload, so only payload presenters may be bound here.
        val payload = presenter.payload!!
        var type: String? = null
        var title: String? = null
        var typeIcon = 0
        var imgUrl: String? = null
        var placeholder = R.drawable.discover_placeholder_business
        var showStars = false
        val context = itemView.context
        // Cleared first because only the event and xPoint branches set it; a recycled holder would
        // otherwise keep the previous item's subtype.
        subType = null
        if (payload.event != null) {       //Type Event
            imgUrl = payload.event.coverUrl
            type = payload.event.type
            title = payload.event.title
            this.type = payload.event.businessType
            subType = payload.event.type
            placeholder = R.drawable.discover_placeholder_event
            typeIcon = R.drawable.icon_event
        } else if (payload.post != null) {     //Type Post
            imgUrl = payload.post.cover_image_url
            title = payload.post.title
            type = payload.post.type
            // Resolves a drawable by name: first placeholder_ plus the post type mapped through
            // NewPostFragment.typeList, then placeholder_ plus the raw type, then
            // placeholder_general. getIdentifier returns 0 for a missing name, and each 0 triggers
            // the next fallback.
            placeholder = context.getResources().getIdentifier("placeholder_" + NewPostFragment.typeList[payload.post.type], "drawable", context.getPackageName())
            if (placeholder == 0) {
                placeholder = context.getResources().getIdentifier("placeholder_" + payload.post.type, "drawable", context.getPackageName())
                if (placeholder == 0) {
                    placeholder = R.drawable.placeholder_general
                }
            }
            //type
            this.type = "map_post"
            typeIcon = R.drawable.type_map_post
        } else if (payload.meOnMap != null && payload.meOnMap.account != null) {     //Type MeOnMap
            imgUrl = payload.meOnMap.account?.avatarURL
            // The header prefers firstName; when that is null or empty it uses meonmapXpointId,
            // and the literal MeOnMap if that is null too.
            if (TextUtils.isEmpty(payload.meOnMap.account?.firstName)) {
                type = payload.meOnMap.account?.meonmapXpointId
                if (type == null) {
                    type = "MeOnMap"
                }
            } else {
                type = payload.meOnMap.account?.firstName
            }
            title = payload.meOnMap.account?.lastName
            this.type = payload.meOnMap.businessType
            // Stars come from the accompanying xPoint; without one, getRating receives null and
            // shows 0.0.
            starTxt!!.setText(getRating(if (payload.xPoint != null) payload.xPoint.ratingPercentage else null))
            showStars = true
            placeholder = R.drawable.discover_placeholder_eltavex
            typeIcon = R.drawable.add_eltavex_icon
        } else if (payload.xPoint != null) {     //Type XPoint
            imgUrl = payload.xPoint.coverUrl
            type = payload.xPoint.businessType
            title = payload.xPoint.title
            // An xType that is null or outside these cases keeps the business placeholder, hides
            // the stars and leaves typeIcon 0, which later becomes icon_business.
            if (payload.xPoint.xType != null) {
                when (payload.xPoint.xType) {
                    "business" -> {
                        placeholder = R.drawable.discover_placeholder_business
                        starTxt!!.setText(getRating(payload.xPoint.ratingPercentage))
                        showStars = true
                        typeIcon = 0
                    }
                    "helprequest" -> {
                        placeholder = R.drawable.discover_placeholder_help_request
                        typeIcon = R.drawable.helprequest_custom
                    }
                    "incident" -> {
                        placeholder = R.drawable.discover_placeholder_incident
                        typeIcon = R.drawable.incident_custom
                    }
                    "event_location" -> {
                        placeholder = R.drawable.discover_placeholder_event_location
                        typeIcon = 0
                    }
                    "apps", "poi" -> {
                        placeholder = if (("apps" == payload.xPoint.xType)) R.drawable.discover_placeholder_apps else R.drawable.discover_placeholder_poi
                        starTxt!!.setText(getRating(payload.xPoint.ratingPercentage))
                        showStars = true
                        typeIcon = 0
                    }
                }
            }
            this.type = payload.xPoint.businessType
            subType = payload.xPoint.subtype
        } else {                    //Type Unknown
            type = context.getString(R.string.unknown)
            title = context.getString(R.string.unknown)
            this.type = null
        }
        // Visibility is set in both branches because recycled views keep the previous item's
        // state.
        if (showStars) {
            starGroup.setVisibility(View.VISIBLE)
            starGroup.setOnClickListener(View.OnClickListener { view -> Snackbar.make(itemView, "Clicked", Snackbar.LENGTH_SHORT).show() })
        } else {
            starGroup.setVisibility(View.GONE)
        }
        // The placeholder serves only as the error drawable, not while loading.
        val options = RequestOptions()
                .error(placeholder)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)

        Glide.with(itemView)
                .load(imgUrl)
                .apply(options)
                .listener(this)
                .into(image)

        //Set Primary Type
        typeIcon = if (typeIcon == 0) R.drawable.icon_business else typeIcon
        // A typeIcon of 0 has just been replaced by icon_business. It is passed with the field
        // type and subType to getResIdIconByXPointType.
        primaryIconType!!.setImageResource(context.getResIdIconByXPointType(this.type, subType, typeIcon))
        // The header shows the local type, such as the event type or a first name.
        primaryText!!.setText(type)
        secondaryText!!.setText(title)

        itemView.setOnClickListener(View.OnClickListener { locationView ->
            onSelected(payload)
        })
    }

    /**
     * Converts a 0..100 percentage to a 0..5 value: 80 gives 80 * 5 / 100 = 4.0. Exactly 0 yields
     * "0", while null passes the check and yields 0.0.
     */
    private fun getRating(rating: Float?): String {
        return if (rating != 0F) ((rating ?: 0F) * 5 / 100).toString() else "0"
    }

    /**
     * Puts a gray, center-cropped background behind the image. Returning false lets Glide still
     * apply the error drawable.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        image.setScaleType(ImageView.ScaleType.CENTER_CROP)
        image.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.gray5))

        return false
    }

    /**
     * Returning false lets Glide set the loaded drawable on the view as usual.
     */
    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        return false
    }
}
