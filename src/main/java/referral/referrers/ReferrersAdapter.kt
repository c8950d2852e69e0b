/*
 * Shows referrer rows from a list given to ListAdapter, which compares it with the current list
 * through DIFF_CALLBACK. Binding a row starts a Glide load of the logo, and a listener shows or
 * hides the initials depending on the result. It also sets the name and a subtitle chosen by the
 * immediate flag, and sends row taps to the callback passed to the constructor.
 */
package referral.referrers

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import net.talrolor.xmap.R

import utils.Utils

class ReferrersAdapter(
    private val onClick: (Referrer) -> Unit
): ListAdapter<ReferrerPresenter, ReferrerViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ReferrerViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_referrer_row, viewGroup, false)
        return ReferrerViewHolder(view)
    }

    override fun onBindViewHolder(referrerViewHolder: ReferrerViewHolder, position: Int) {
        // Stops before binding when the username is empty, because the initials step below reads
        // its first character.
        val presenter = getItem(position) ?: return
        if (presenter.referrer.username.isEmpty()) return
        // Crops the logo to a circle, shows a placeholder made from the username while it loads,
        // and caches both the source and the transformed image on disk.
        val options = RequestOptions.circleCropTransform()
            .placeholder(Utils.generateOvalDrawable(presenter.referrer.username))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
        // The initials stay visible only when the logo could not be loaded
        val listener = object: RequestListener<Drawable> {
            // Returning false in both callbacks leaves it to Glide to put the loaded image or the
            // error image on the target.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                referrerViewHolder.initials.visibility = View.VISIBLE
                return false
            }
            override fun onResourceReady(resource: android.graphics.drawable.Drawable, model: Any, target: Target<android.graphics.drawable.Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                referrerViewHolder.initials.visibility = View.INVISIBLE
                return false
            }
        }
        // Loading into the view through Glide replaces any request still pending on this recycled
        // holder.
        Glide.with(referrerViewHolder.itemView)
            .load(presenter.referrer.logoUrl)
            .listener(listener)
            .apply(options)
            .into(referrerViewHolder.logo)
        referrerViewHolder.primary.text = presenter.referrer.username
        referrerViewHolder.initials.text = presenter.referrer.username[0].toString()
        // The fragment sets immediate only when the referrer's username matches the stored
        // username.
        if (presenter.immediate) {
            referrerViewHolder.secondary.setText(R.string.your_immediate_referrer)
        } else {
            referrerViewHolder.secondary.setText(R.string.your_2nd_level_referrer)
        }
        referrerViewHolder.itemView.setOnClickListener { onClick(presenter.referrer) }
    }

    companion object {
        private val DIFF_CALLBACK = object: DiffUtil.ItemCallback<ReferrerPresenter>() {
            // Rows are matched by username, so two entries with the same username count as the
            // same row, while content is compared with the data-class equality of referrer and
            // flag.
            override fun areItemsTheSame(old: ReferrerPresenter, presenter: ReferrerPresenter): Boolean {
                return old.referrer.username == presenter.referrer.username
            }

            override fun areContentsTheSame(old: ReferrerPresenter, presenter: ReferrerPresenter): Boolean {
                return old == presenter
            }
        }
    }
}
