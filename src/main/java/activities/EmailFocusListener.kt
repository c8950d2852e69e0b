/*
 * On each focus change of the email field, runs validateItem with the empty-field message and an
 * EmailNotEmptyCheck carrying the focus state.
 */
package activities

import android.view.View
import net.talrolor.xmap.R

class EmailFocusListener(val activity: AddFundsActivity) : View.OnFocusChangeListener {
    
    override fun onFocusChange(p0: View?, hasFocus: Boolean) {
        activity.validateItem(
            activity.emailIl,
            activity.getString(R.string.addfunds_error_empty),
            EmailNotEmptyCheck(this, hasFocus))
    }
}
