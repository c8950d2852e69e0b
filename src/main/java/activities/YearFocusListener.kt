/*
 * Checks the expiry year field on each focus change: an empty check runs first, then, only if it
 * returns true, a check that the entered year is not in the past.
 */
package activities

import android.view.View

import java.util.Calendar

import net.talrolor.xmap.R

internal class YearFocusListener(private val addFundsActivity: AddFundsActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {

        if (!addFundsActivity.validateItem(
                        addFundsActivity.yearIl,
                        addFundsActivity.getString(R.string.addfunds_error_empty)) { (!hasFocus) && (addFundsActivity.yearEt.text!!.isNotEmpty()) || hasFocus }) {
            return;
        }

        // Subtracting 2000 turns the four-digit calendar year into its two-digit form, so entries
        // are compared as two digits, and a value equal to it passes.
        val currYear = Calendar.getInstance().get(Calendar.YEAR) - 2000
        val yearInt = if (addFundsActivity.yearEt.text!!.toString() == "") 0 else Integer.parseInt(addFundsActivity.yearEt.text!!.toString())
        addFundsActivity.validateItem(
                addFundsActivity.yearIl,
                addFundsActivity.getString(R.string.addfunds_year_past_validate)) { hasFocus || yearInt >= currYear }
    }

}
