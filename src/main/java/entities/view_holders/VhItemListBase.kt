/*
 * Base list-row view holder whose bind is a no-op for subclasses to override.
 */
package entities.view_holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import zenrolor.models.TypePresenter

open class VhItemListBase(view: View): RecyclerView.ViewHolder(view) {

    open fun bind(typePresenter: TypePresenter) {

    }
}
