/*
 * Compares a fetched point list against a fixed creation limit and, once the limit is reached,
 * shows an alert whose button closes the activity.
 */
package zenrolor.activities

import entities.data.map.XPoint
import net.talrolor.xmap.R
import utils.MessageUtils

internal class CheckLimitSuccessHandler(val activity: CreateXPointActivityBase) : (List<XPoint>) -> Unit {
    override fun invoke(pointList: List<XPoint>) {
        val count = pointList.size
        // The limit is inclusive, so 25 points already trigger the alert while 24 do not.
        if (count >= 25) {
            val msg = activity.getString(R.string.info_msg_xpoint_creation_limit)
            MessageUtils.showAlert(activity, null, msg, android.R.string.ok, null, null, LimitAlertClickListener(this), false, null)
        }
    }
}
