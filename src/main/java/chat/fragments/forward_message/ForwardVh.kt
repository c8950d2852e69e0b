/*
 * Holds the logo image, logo letter and title views of one forward-message row, looked up once
 * when the row is created so binding can reuse them.
 */
package chat.fragments.forward_message

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import net.talrolor.xmap.R

class ForwardVh(view: View) : RecyclerView.ViewHolder(view) {
    val profileImage: AppCompatImageView = view.findViewById(R.id.logo_image)
    val logoLetter: MaterialTextView = view.findViewById(R.id.title_letter)
    val title: MaterialTextView = view.findViewById(R.id.title_row)
}
