/*
 * Holds the form state for creating or editing an event, mostly as LiveData that views can
 * observe, plus some plain vars. Setting minDate fills in a default start date and time, but only
 * while both are still empty. Once the user or code has filled either field, later minDate changes
 * leave them alone. LiveData values are set directly, so writes, including minDate, belong on the
 * main thread.
 */
package events

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.Calendar
import utils.Utils

class CreateUpdateEventVMv2 : ViewModel() {
    /**
     * Epoch milliseconds; the setter moves the start one hour ahead and then zeroes the minutes,
     * so 10:25 becomes 11:00, 10:59 also becomes 11:00, and an exact 10:00 becomes 11:00, a full
     * hour later; seconds and milliseconds are not cleared.
     */
    var minDate: Long = 0
        set(value) {
            field = value
            if (startDate.value.isNullOrEmpty() && startTime.value.isNullOrEmpty()) {
                val cal = Calendar.getInstance()
                cal.timeInMillis = value
                // round up
                cal.add(Calendar.HOUR_OF_DAY, 1)
                cal.set(Calendar.MINUTE, 0)

                val dateM = Utils.Date.fromMilliseconds(cal.timeInMillis)
                // The first element of the pair is used as the date text and the second as the
                // time text.
                val timeDate: Pair<String, String> = Utils.Date.getDateTimeFromDateStr(dateM, "MMM dd, yyyy")

                startDate.value = timeDate.first
                startTime.value = timeDate.second
            }
        }
    var needToCheckParentId: Boolean = false

    var mode = MutableLiveData<EnumCreateEditEventV2?>()
    var parentId: String = ""
    val parentTitle = MutableLiveData<String>()
    val parentType = MutableLiveData<String>()
    val parentCustomType = MutableLiveData<String>()
    val lat = MutableLiveData<Double>()
    val lon = MutableLiveData<Double>()
    var id: String = ""
    val name = MutableLiveData<String>()
    val type = MutableLiveData<String>()
    val subType = MutableLiveData<String>()
    val iconUrl = MutableLiveData<String?>()
    var isSwitchModeChecked = true
    // Full path of unsynchronized icon
    var localIconPath = ""
    // Signal that user did not choose the icon for place
    var iconIsEmpty = true
    val startDate = MutableLiveData<String>()
    val startTime = MutableLiveData<String>()
    val duration = MutableLiveData<Int?>()
    var endTime = ""
    val website = MutableLiveData<String?>()
    var description = MutableLiveData<String>()
    var imageUrl = ""
    var isCopyToNew = false
    var lastZoomLevel = 15
    var admission = MutableLiveData<String>()
    var keywords = MutableLiveData<String?>()
}
