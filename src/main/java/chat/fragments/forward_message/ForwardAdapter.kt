/*
 * Binds forward targets to rows and emits the clicked target through the given subject. Each row
 * loads its logo with Glide, circle-cropped over an oval placeholder built from the name. The
 * letter view is shown when loading fails and hidden once the image is ready. Rows with an empty
 * name get no image or letter but stay clickable.
 */
package chat.fragments.forward_message

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import entities.data.common.Forward
import io.reactivex.subjects.Subject
import net.talrolor.xmap.R
import utils.Utils

/**
 * ForwardDiff decides which list items count as changed when a new list is submitted.
 */
class ForwardAdapter(private val itemCLickSubject: Subject<Forward>) : ListAdapter<Forward, ForwardVh>(ForwardDiff()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ForwardVh {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_chat_to_forward, parent, false)
        return ForwardVh(view)
    }

    override fun onBindViewHolder(viewHolder: ForwardVh, position: Int) {
        // Reads the item by the holder's current adapter position rather than the position
        // argument.
        val data = getItem(viewHolder.adapterPosition)
        val displayName = data.displayName
        // first() below needs a non-empty name, so rows with an empty name get no logo or letter.
        if (displayName.isNotEmpty()) {

            val options = RequestOptions.circleCropTransform()
                    .placeholder(Utils.generateOvalDrawable(displayName))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)

            Glide.with(viewHolder.itemView)
                    .load(data.logoUrl)
                    .listener(object : RequestListener<Drawable> {
                        // Returning false from both callbacks lets Glide go on to set the error
                        // placeholder or the loaded image itself.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            viewHolder.logoLetter.visibility = View.VISIBLE
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            viewHolder.logoLetter.visibility = View.GONE
                            return false
                        }

                    })
                    .apply(options)
                    .into(viewHolder.profileImage)

            viewHolder.title.text = displayName
            // A name such as "Anna" gives the letter "A".
            viewHolder.logoLetter.text = displayName.first().toString()

            viewHolder.itemView.setOnClickListener {
                itemCLickSubject.onNext(data)
            }
        } else {
            // Cancels any pending load on this recycled row, so a logo from an earlier binding
            // cannot arrive later.
            Glide.with(viewHolder.itemView).clear(viewHolder.profileImage)
            viewHolder.profileImage.setImageDrawable(null)
            viewHolder.title.text = displayName
            viewHolder.logoLetter.text = ""

            viewHolder.itemView.setOnClickListener {
                itemCLickSubject.onNext(data)
            }
        }
    }

}
