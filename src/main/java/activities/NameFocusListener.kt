/*
 * Checks the name field on each focus change with the empty-field message.
 */
package activities

import android.view.View

import net.talrolor.xmap.R

internal class NameFocusListener(private val addFundsActivity: AddFundsActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // Reduces to hasFocus or non-empty text, so leaving the field blank is the only failing
        // case.
        addFundsActivity.validateItem(
                addFundsActivity.nameIl,
                addFundsActivity.getString(R.string.addfunds_error_empty)) { (!hasFocus) && (addFundsActivity.nameEt.text!!.isNotEmpty()) || hasFocus }
    }
}
