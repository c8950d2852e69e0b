/*
 * Checks the country field on each focus change with the empty-field message.
 */
package activities

import android.view.View

import net.talrolor.xmap.R

internal class CountryFocusListener(private val addFundsActivity: AddFundsActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // True while the field is focused; once focus leaves, true only if some text was entered.
        addFundsActivity.validateItem(
                addFundsActivity.countryIl,
                addFundsActivity.getString(R.string.addfunds_error_empty)) { (!hasFocus) && (addFundsActivity.countryEt.text!!.isNotEmpty()) || hasFocus }
    }
}
