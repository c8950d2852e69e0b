/*
 * Checks the expiry month field on each focus change: an empty check runs first, then a range
 * check that runs only when the empty check returns true.
 */
package activities

import android.view.View

import net.talrolor.xmap.R

internal class MonthFocusListener(private val addFundsActivity: AddFundsActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {

        if (!addFundsActivity.validateItem(
                        addFundsActivity.monthIl,
                        addFundsActivity.getString(R.string.addfunds_error_empty)) { (!hasFocus) && (addFundsActivity.monthEt.text!!.isNotEmpty()) || hasFocus }) {
            return
        }

        // Empty text becomes 0, which is outside 1..12. For example, "07" parses to 7 and passes,
        // while "13" fails once focus has left.
        val monthInt = if (addFundsActivity.monthEt.text!!.toString() == "") 0 else Integer.parseInt(addFundsActivity.monthEt.text!!.toString())
        addFundsActivity.validateItem(
                addFundsActivity.monthIl,
                addFundsActivity.getString(R.string.addfunds_month_validate)) { hasFocus || (1 <= monthInt && 12 >= monthInt) }
    }
}
