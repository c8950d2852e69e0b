/*
 * Row view holder that caches a logo image and a title once, then each bind shows the presenter's
 * value and either its drawable resource or no image.
 */
package entities.view_holders

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.textview.MaterialTextView
import net.talrolor.xmap.R
import zenrolor.models.TypePresenter

class VhItemListWithImage(
    val view: View
) : VhItemListBase(view) {
    val image: AppCompatImageView
    val title: MaterialTextView
    init {
        image = view.findViewById(R.id.logo)
        // The title id comes from the library R class and the logo id from the app's, so the
        // layout must hold both.
        title = view.findViewById(mlib.R.id.title)
    }

    override fun bind(typePresenter: TypePresenter) {
        title.text = typePresenter.value
        // A resourceId of 0 skips setImageResource and clears the image view.
        if (typePresenter.resourceId != 0)
            image.setImageResource(typePresenter.resourceId)
        else
            image.setImageDrawable(null)
    }
}
