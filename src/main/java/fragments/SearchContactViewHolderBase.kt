/*
 * Contact search rows extend this and fill their views from a UserPresenterWrapper.
 */
package fragments

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class SearchContactViewHolderBase(view: View) : RecyclerView.ViewHolder(view) {
	abstract fun onBind(data: SearchContactFragment.UserPresenterWrapper)
}
