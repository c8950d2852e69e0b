/*
 * Lets ListAdapter match presenters by getId and redraw a matched row only when equals reports a
 * change.
 */
package discover.recycler_view

import androidx.recyclerview.widget.DiffUtil
import discover.models.DiscoverPresenter

class DiscoverDiffUtil : DiffUtil.ItemCallback<DiscoverPresenter>() {
    override fun areItemsTheSame(old: DiscoverPresenter, presenter: DiscoverPresenter): Boolean {
        return old.getId() == presenter.getId()
    }

    /**
     * Equality is whatever DiscoverPresenter's equals defines.
     */
    override fun areContentsTheSame(old: DiscoverPresenter, presenter: DiscoverPresenter): Boolean {
        return old == presenter
    }
}
