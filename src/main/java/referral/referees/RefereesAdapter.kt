/*
 * Binds a list of Referee items to rows that show a round logo, the name's first letter as a
 * fallback, and a count of nested referees. ListAdapter diffs each submitted list with
 * DIFF_CALLBACK. Every bind resets the recycled holder's text, visibility and click listeners.
 * Taps go out through the two callbacks passed in: a tap on the whole row asks for the profile,
 * and a tap on the name or count asks for the nested referees, but only when there are any.
 */
package referral.referees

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

class RefereesAdapter(
    private val showProfile: (referee: Referee) -> Unit,
    private val showReferees: (referee: Referee) -> Unit
) : ListAdapter<Referee, RefereeViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Referee>() {

            // Rows are matched by name, so two referees with the same name count as one item;
            // contents then use data class equality, which also compares the Referrer and the
            // nested list.
            override fun areItemsTheSame(oldItem: Referee, newItem: Referee) =
                oldItem.name == newItem.name

            override fun areContentsTheSame(oldItem: Referee, newItem: Referee) =
                oldItem == newItem
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RefereeViewHolder {
        val view = LayoutInflater.from(
            viewGroup.context
        ).inflate(R.layout.layout_referee_row, viewGroup, false)

        return RefereeViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RefereeViewHolder, position: Int) {
        // A referee with an empty name becomes a blank row: any pending logo load is cancelled and
        // every listener is removed, since the holder may still carry those of an earlier item.
        getItem(position)?.let { referee ->
            if (referee.name == "") {
                Glide.with(viewHolder.itemView).clear(viewHolder.logo)
                viewHolder.primary.text = ""
                viewHolder.initials.text = ""
                viewHolder.secondary.visibility = View.GONE
                viewHolder.primary.setOnClickListener(null)
                viewHolder.primary.isClickable = false
                viewHolder.secondary.setOnClickListener(null)
                viewHolder.secondary.isClickable = false
                viewHolder.itemView.setOnClickListener(null)
                return
            }

            // Until the logo arrives, or if it fails, the row shows an oval built from the name;
            // loaded images are kept in the disk cache.
            val options: RequestOptions = RequestOptions
                .circleCropTransform()
                .placeholder(Utils.generateOvalDrawable(referee.name))
                .diskCacheStrategy(DiskCacheStrategy.ALL)

            // Initials are shown only while no logo could be loaded
            val listener = object : RequestListener<Drawable> {

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    viewHolder.initials.visibility = View.VISIBLE

                    // Returning false lets Glide go on and draw the error or placeholder into the
                    // view itself.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    viewHolder.initials.visibility = View.INVISIBLE

                    return false
                }
            }

            Glide.with(viewHolder.itemView)
                .load(referee.referee.logoUrl)
                .listener(listener)
                .apply(options)
                .into(viewHolder.logo)

            viewHolder.primary.text = referee.name

            // The empty-name case returned above, so index 0 always exists here.
            viewHolder.initials.text = referee.name[0].toString()

            val referees: ArrayList<Referee>? = referee.referees

            // This is true both for a null list (null != false) and for an empty one, and the
            // count is hidden; with three referees isEmpty is false and the text gets "3".
            if (referees?.isEmpty() != false) {
                viewHolder.secondary.visibility = View.GONE
            } else {
                viewHolder.secondary.visibility = View.VISIBLE
                viewHolder.secondary.text = viewHolder.itemView.context.getString(
                    R.string.referees_count, referees.size.toString()
                )
            }

            if (!referee.referees.isNullOrEmpty()) {
                viewHolder.primary.setOnClickListener {
                    showReferees(referee)
                }

                viewHolder.secondary.setOnClickListener {
                    showReferees(referee)
                }
            } else {
                // Clearing the listener alone leaves the view clickable, so clickable is turned
                // off too, letting taps on it reach the row and open the profile instead.
                viewHolder.primary.setOnClickListener(null)
                viewHolder.primary.isClickable = false
                viewHolder.secondary.setOnClickListener(null)
                viewHolder.secondary.isClickable = false
            }

            viewHolder.itemView.setOnClickListener {
                showProfile(referee)
            }
        }
    }
}
