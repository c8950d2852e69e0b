/*
 * Caches the four views of one referrer row, found by id once when the holder is created, so the
 * adapter's bind step can fill them without searching the row layout again.
 */
package referral.referrers

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textview.MaterialTextView

import net.talrolor.xmap.R

class ReferrerViewHolder(view: View): RecyclerView.ViewHolder(view) {

    val logo: AppCompatImageView = view.findViewById(R.id.logo)
    val initials: MaterialTextView = view.findViewById(R.id.initials)
    val primary: MaterialTextView = view.findViewById(R.id.primary)
    val secondary: MaterialTextView = view.findViewById(R.id.secondary)

}
