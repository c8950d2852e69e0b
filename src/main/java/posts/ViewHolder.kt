/*
 * Holds the views of one post row. It looks up the type label, title and image once, when the
 * holder is created, so binding can reuse them.
 */
package posts

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textview.MaterialTextView

import net.talrolor.xmap.R

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val typeTv: MaterialTextView = view.findViewById(R.id.typeTv)
    val titleTv: MaterialTextView = view.findViewById(R.id.titleTv)
    val imageImg: AppCompatImageView = view.findViewById(R.id.imageIv)
}
