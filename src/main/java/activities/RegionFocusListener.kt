/*
 * Checks the region field on each focus change with the empty-field message.
 */
package activities

import android.view.View

import net.talrolor.xmap.R

internal class RegionFocusListener(private val addFundsActivity: AddFundsActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // Passes whenever focused; after focus is lost, it passes only for non-empty text.
        addFundsActivity.validateItem(
                addFundsActivity.regionIl,
                addFundsActivity.getString(R.string.addfunds_error_empty)) { (!hasFocus) && (addFundsActivity.regionEt.text!!.isNotEmpty()) || hasFocus }
    }
}
