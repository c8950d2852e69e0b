/*
 * Row view holder that finds its title text view once and, on each bind, shows the presenter's
 * value there.
 */
package entities.view_holders

import android.view.View
import com.google.android.material.textview.MaterialTextView
import mlib.R
import zenrolor.models.TypePresenter

class VhItemListNormal(
    view: View
) : VhItemListBase(view) {
    val title: MaterialTextView
    init {
        title = view.findViewById(R.id.title)
    }

    override fun bind(typePresenter: TypePresenter) {
        title.text = typePresenter.value
    }
}
