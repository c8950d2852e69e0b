/*
 * Checks the city field on each focus change with the empty-field message.
 */
package activities

import android.view.View

import net.talrolor.xmap.R

internal class CityFocusListener(private val addFundsActivity: AddFundsActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // Reduces to hasFocus or non-empty text, so it fails only when focus leaves an empty
        // field.
        addFundsActivity.validateItem(
                addFundsActivity.cityIl,
                addFundsActivity.getString(R.string.addfunds_error_empty)) { (!hasFocus) && (addFundsActivity.cityEt.text!!.isNotEmpty()) || hasFocus }
    }
}
