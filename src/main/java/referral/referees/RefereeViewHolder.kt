/*
 * Looks up the logo, initials, primary and secondary views of a referee row once, so binding a
 * recycled row does not search the view tree again.
 */
package referral.referees

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import net.talrolor.xmap.R

class RefereeViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val logo: AppCompatImageView = view.findViewById(R.id.logo)
    val initials: MaterialTextView = view.findViewById(R.id.initials)

    val primary: MaterialTextView = view.findViewById(R.id.primary)

    val secondary: MaterialTextView = view.findViewById(R.id.secondary)

}
