/*
 * Shows PointPost items as rows of layout_mypost, diffing updates by id and then by full equality.
 * Each bound row loads a picture, shows the title and an optional type, and pushes the tapped post
 * into the supplied subject.
 */
package posts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.bumptech.glide.Glide
import entities.data.applications.PointPost
import extensions.getPostIdentifier
import io.reactivex.subjects.PublishSubject
import net.talrolor.xmap.R

class PostsAdapter(private val selectXPointSubject: PublishSubject<PointPost>) :
        ListAdapter<PointPost, PostViewHolder>(Diff()) {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PostViewHolder = PostViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_mypost, viewGroup, false))

    override fun onBindViewHolder(viewHolder: PostViewHolder, position: Int) {
        getItem(position)?.let {
            val view = viewHolder.itemView
            val resource = getPostIdentifier(view.context.resources, it.type)

            // A cover image wins over a video URL. When both are blank, the type drawable is
            // loaded directly, so every row gets an image.
            if (!it.cover_image_url.isBlank()) {
                Glide.with(viewHolder.itemView)
                        .load(it.cover_image_url)
                        .placeholder(resource)
                        .into(viewHolder.logo)
            } else if (!it.anyVideoUrl().isNullOrBlank()) {
                Glide.with(viewHolder.itemView)
                        .load(it.anyVideoUrl())
                        .placeholder(resource)
                        .into(viewHolder.logo)
            } else {
                Glide.with(viewHolder.itemView)
                        .load(resource)
                        .into(viewHolder.logo)
            }

            viewHolder.primary.text = it.title


            // Setting VISIBLE explicitly matters because a recycled holder may still be GONE from
            // an earlier item with no type.
            if (it.type.isNullOrEmpty())
                viewHolder.secondary.visibility = View.GONE
            else {
                viewHolder.secondary.text = it.type
                viewHolder.secondary.visibility = View.VISIBLE
            }

            // The listener is reset on each bind, so a recycled row emits its current post.
            viewHolder.itemView.setOnClickListener { _ ->
                selectXPointSubject.onNext(it)
            }
        }
    }

    private class Diff : DiffUtil.ItemCallback<PointPost>() {
        /**
         * The same id marks the same row, so a change can be animated in place; areContentsTheSame
         * then decides whether to rebind.
         */
        override fun areItemsTheSame(old: PointPost, new: PointPost): Boolean {
            return old.id == new.id
        }
        override fun areContentsTheSame(old: PointPost, new: PointPost): Boolean {
            return old == new
        }
    }
}
