/*
 * Responds to any button on the limit alert by hiding the keyboard and then finishing the
 * activity.
 */
package zenrolor.activities

import android.content.DialogInterface

internal class LimitAlertClickListener(private val handler: CheckLimitSuccessHandler) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, what: Int) {
        handler.activity.hideKeyBoard()
        handler.activity.finish()
    }
}
