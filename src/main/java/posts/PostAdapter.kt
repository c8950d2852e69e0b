/*
 * Binds a list of Points owned by the caller to item_post rows. The list is read directly, so the
 * caller must notify the adapter after changing it. Each row shows the post title and type and a
 * placeholder drawable behind a cover image loaded with Glide. A tap hands the Point to onClick.
 */
package posts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import entities.data.applications.Point
import net.talrolor.xmap.R

class PostAdapter(
    private val dataSource: ArrayList<Point>,
    private val onClick: (Point) -> Unit
): RecyclerView.Adapter<ViewHolder>() {
    override fun getItemCount(): Int {
        return dataSource.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater
                .from(viewGroup.context)
                .inflate(R.layout.item_post, viewGroup, false)
        )

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val point = dataSource[position]
        viewHolder.titleTv.text = point.post?.title
        viewHolder.typeTv.text = point.post?.type

        val  itemView = viewHolder.itemView
        val resources = itemView.context.resources
        val packageName = itemView.context.packageName
        // The placeholder is looked up by name in three steps. It first tries the name
        // NewPostFragment.typeList gives for the type, then the raw type, then
        // placeholder_general. getIdentifier returns 0 when no drawable has that name.
        var drawableId = itemView.context.resources.getIdentifier( "placeholder_${NewPostFragment.typeList[point.post?.type]}", "drawable", packageName)

        if(drawableId == 0){
            drawableId = resources.getIdentifier( "placeholder_${point.post?.type}", "drawable", packageName)

            // If no drawable exists under either name, both lookups return 0 and the general
            // placeholder is used.
            if(drawableId == 0){
                drawableId = R.drawable.placeholder_general

            }
        }

        // The placeholder is set as the background, so it stays visible behind the image Glide
        // loads over it.
        viewHolder.imageImg.setBackgroundResource(drawableId)
        Glide.with(viewHolder.itemView).load(point.post!!.cover_image_url).into(viewHolder.imageImg)

        viewHolder.itemView.setOnClickListener {
            onClick(point)
        }
    }
}
