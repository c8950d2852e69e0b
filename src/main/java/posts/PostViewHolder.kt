/*
 * Holds the logo image and the primary and secondary text views of one row, found by id once with
 * the same ids as the points ViewHolder.
 */
package posts

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import net.talrolor.xmap.R

class PostViewHolder(view:  View) : RecyclerView.ViewHolder(view){
    val logo: AppCompatImageView = view.findViewById(R.id.logo)
    val primary: MaterialTextView = view.findViewById(R.id.primary)
    val secondary: MaterialTextView = view.findViewById(R.id.secondary)
}
