/*
 * A row holder whose onBind ignores its data and leaves the inflated view unchanged.
 */
package fragments

import android.view.View

class SearchContactViewHolderPlaceholder(view: View) : SearchContactViewHolderBase(view) {
	override fun onBind(data: SearchContactFragment.UserPresenterWrapper) {}
}
