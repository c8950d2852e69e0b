/*
 * On each focus change of the phone field, runs validateItem with the empty-field message and a
 * PhoneNotEmptyCheck carrying the focus state.
 */
package activities

import android.view.View
import net.talrolor.xmap.R

class PhoneFocusListener(val activity: AddFundsActivity) : View.OnFocusChangeListener {
    
    override fun onFocusChange(p0: View?, hasFocus: Boolean) {
        activity.validateItem(
            activity.phoneIl,
            activity.getString(R.string.addfunds_error_empty),
            PhoneNotEmptyCheck(this, hasFocus))
    }
}
