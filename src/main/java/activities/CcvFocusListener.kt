/*
 * On each focus change, validates the CCV field in two stages. The three-digit length check runs
 * only if the empty check passes, so a blank field shows only the empty error.
 */
package activities

import android.view.View
import net.talrolor.xmap.R

class CcvFocusListener(val activity: AddFundsActivity) : View.OnFocusChangeListener {

    override fun onFocusChange(p0: View?, hasFocus: Boolean) {
        if (!activity.validateItem(
                activity.ccvIl,
                activity.getString(R.string.addfunds_error_empty),
                CcvNotEmptyCheck(this, hasFocus)))
        {
            return
        }
        activity.validateItem(
            activity.ccvIl,
            activity.getString(R.string.addfunds_cvv_validate),
            CcvLengthCheck(this, hasFocus))
    }
}
