/*
 * Holds the three views of an author row together with the possibly null author, for RateUtils.
 */
package zenrolor.helpers

import androidx.appcompat.widget.AppCompatImageView

import com.google.android.material.textview.MaterialTextView

import zenrolor.models.Author

class ViewData(
    val avatarImage: AppCompatImageView,
    val avatarChar: MaterialTextView,
    val nameTv: MaterialTextView,
    val author: Author?
)
