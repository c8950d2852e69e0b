/*
 * Common holder type that lets MeOnMapImageAdapter bind any row through onBind.
 */
package eltavex.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import zenrolor.models.DetailsImage

abstract class MeOnMapImageViewHolderBase(view: View) : RecyclerView.ViewHolder(view)
{
    abstract fun onBind(item: DetailsImage)
}
