package utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.media.MediaScannerConnection
import android.os.Parcelable
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.DrawableRes
import constants.Constants
import discover.MeOnMapOldVersion32
import entities.data.applications.EventDetailsCorrect
import entities.enums.EnumStatusEvents
import java.io.File
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import net.talrolor.xmap.R
import okhttp3.HttpUrl
import posts.PostsActivity

/**
 * Helpers shared by many screens: avatars, keyboard, clipboard, event dates and media URLs.
 */
object Utils {

    /**
     * Wrapped in a ClipData with this label; the label is not shown to the user.
     */
    private const val clipLabel = "text"
    private const val randomIdChars = "abcdefghijklmnopqrstuvwxyz0123456789"
    private val videoExtensions = arrayOf("mp4", "3gp", "webm", "mkv", "mov")

    /**
     * A filled circle whose colour follows the name, so one user always gets the same colour. The
     * initials are drawn by a text view above it.
     */
    fun generateOvalDrawable(name: String?): Drawable {
        val hue = abs((name ?: "").hashCode() % 360).toFloat()
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.HSVToColor(floatArrayOf(hue, 0.45f, 0.8f)))
        }
    }

    /**
     * The contact's "updatedon" value: the current time in UTC, in the form Contact.updated reads
     * back.
     */
    fun updatedValueForContactField(): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(java.util.Date())

    /**
     * The icon of a MeOnMap service type, "type_eltavex_<subtype>", or defaultId when there is
     * none. Old subtypes keep their icons under the "_old_version_code_32" suffix.
     */
    fun getMeOnMapTypeId(
        context: Context?,
        subType: String?,
        @DrawableRes defaultId: Int = R.drawable.type_eltavex_custom
    ): Int {
        if (context == null || subType.isNullOrEmpty()) return defaultId
        var name = subType.toLowerCase(Locale.ROOT).replace("-", "_")
        if (MeOnMapOldVersion32().array.contains(name)) name += "_old_version_code_32"
        val resId = context.resources.getIdentifier("type_eltavex_$name", "drawable", context.packageName)
        return if (resId == 0) defaultId else resId
    }

    fun hideKeyBoard(view: View) = hideKeyboard(view.context, view)

    fun hideKeyboard(context: Context, view: View) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The view should already hold the focus.
     */
    fun showKeyBoard(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Focuses the view, then shows the keyboard once the view has been laid out, so it also works
     * from onViewCreated.
     */
    fun showKeyBoardWithFocus(view: View) {
        view.requestFocus()
        view.post { showKeyBoard(view) }
    }

    fun isValidEmail(email: CharSequence?): Boolean =
        email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun setClipboard(context: Context, text: CharSequence?, showConfirmation: Boolean = false) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText(clipLabel, text ?: ""))
        if (showConfirmation) Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show()
    }

    /**
     * Opens the new-post editor. The entries of data (an external video, see
     * FloatingAction.setExternalVideo) go along as extras.
     */
    fun launchNewPost(activity: Activity, data: Map<String, Parcelable>? = null) {
        val intent = Intent(activity, PostsActivity::class.java)
        intent.putExtra(PostsActivity.ACTION, PostsActivity.NEW_POST)
        data?.forEach { (key, value) -> intent.putExtra(key, value) }
        activity.startActivity(intent)
    }

    /**
     * Start and end of the event's first opening interval, turned from UTC into this device's
     * time in the form "yyyy-MM-dd'T'HH:mm:ss"; null where the event has none.
     */
    fun getStartEndEvent(event: EventDetailsCorrect): Pair<String?, String?> {
        val interval = event.utcIntervals?.firstOrNull { it != null } ?: return Pair(null, null)
        return Pair(Date.utcToLocal(interval.start), Date.utcToLocal(interval.end))
    }

    /**
     * Both dates in this device's time, "yyyy-MM-dd'T'HH:mm:ss". An event starting within a day
     * is UPCOMING, a later one FUTURE.
     */
    fun getEventStatus(startDate: String, endDate: String): EnumStatusEvents {
        val start = Date.parse(startDate, Date.standardPattern) ?: return EnumStatusEvents.UNDEFINED
        val end = Date.parse(endDate, Date.standardPattern) ?: return EnumStatusEvents.UNDEFINED
        val now = System.currentTimeMillis()
        return when {
            now > end.time -> EnumStatusEvents.PAST
            now >= start.time -> EnumStatusEvents.CURRENT
            start.time - now <= Date.dayInMillis -> EnumStatusEvents.UPCOMING
            else -> EnumStatusEvents.FUTURE
        }
    }

    fun getRandomAlphaNumeric(length: Int = 10): String =
        (1..length).map { randomIdChars.random() }.joinToString("")

    /**
     * Lets the gallery see a file written to shared storage.
     */
    fun scanFile(file: File, context: Context) {
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
    }

    /**
     * In pixels; 0 x 0 when there is no window manager.
     */
    fun getScreenSize(windowManager: WindowManager?): Point {
        val size = Point()
        windowManager?.defaultDisplay?.getSize(size)
        return size
    }

    /**
     * Bytes as megabytes with at most two decimals, e.g. 69000000 gives "65.8".
     */
    fun formatLengthToMb(length: Long): String =
        DecimalFormat("##.##").format(length.toFloat() / (1024 * 1024))

    /**
     * An http(s) link whose file name has a video extension.
     */
    fun isVideoUrl(text: String?): Boolean {
        val fileName = HttpUrl.parse(text ?: return false)?.pathSegments()?.lastOrNull() ?: return false
        return videoExtensions.contains(fileName.substringAfterLast('.', "").toLowerCase(Locale.ROOT))
    }

    /**
     * An http(s) link into the cloud's chat media folder, as MediaUploadService writes them.
     */
    fun checkIsCloudUrl(text: String?): Boolean {
        val url = HttpUrl.parse(text ?: return false) ?: return false
        return url.pathSegments().contains(Constants.CLOUD_BUNDLE_PICTURE)
    }

    /**
     * Degrees, minutes and seconds, e.g. 48.8584, 2.2945 gives 48°51'30.2"N 2°17'40.2"E.
     */
    fun convertToDMS(lat: Double, lon: Double): String =
        "${toDMS(lat, 'N', 'S')} ${toDMS(lon, 'E', 'W')}"

    private fun toDMS(value: Double, positive: Char, negative: Char): String {
        val absolute = abs(value)
        val degrees = absolute.toInt()
        val minutesFull = (absolute - degrees) * 60
        val minutes = minutesFull.toInt()
        val seconds = (minutesFull - minutes) * 60
        val hemisphere = if (value < 0) negative else positive
        return String.format(Locale.ROOT, "%d°%d'%.1f\"%c", degrees, minutes, seconds, hemisphere)
    }

    /**
     * Date strings. The server's form is "yyyy-MM-dd'T'HH:mm:ss"; times picked in the event
     * editor are "HH:mm". Locale.ROOT keeps month names the same for parsing and formatting.
     */
    object Date {

        const val standardPattern = "yyyy-MM-dd'T'HH:mm:ss"
        private const val hourMinutesPattern = "HH:mm"
        const val dayInMillis = 24L * 60 * 60 * 1000
        private const val hourInMillis = 60L * 60 * 1000

        /**
         * The forms the server's UTC dates come in, tried in turn: a form with an offset before the
         * same form without it, which would read the text up to the offset and drop it.
         */
        private val utcPatterns = arrayOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd' 'HH:mm:ss"
        )

        private fun format(pattern: String, timeZone: TimeZone = TimeZone.getDefault()) =
            SimpleDateFormat(pattern, Locale.ROOT).apply { this.timeZone = timeZone }

        internal fun parse(str: String?, pattern: String, timeZone: TimeZone = TimeZone.getDefault()): java.util.Date? {
            if (str.isNullOrEmpty()) return null
            return try {
                format(pattern, timeZone).parse(str)
            } catch (e: ParseException) {
                null
            }
        }

        internal fun utcToLocal(str: String?): String? =
            parse(str, standardPattern, TimeZone.getTimeZone("UTC"))?.let { format(standardPattern).format(it) }

        /**
         * The first of the server's forms that reads the text, as UTC; null when none does.
         */
        fun anyUtcDate(str: String): java.util.Date? =
            utcPatterns.asSequence().mapNotNull { parse(str, it, TimeZone.getTimeZone("UTC")) }.firstOrNull()

        /**
         * Reads a UTC time in the given form and writes it in the same form in this device's time.
         * Text that does not fit the form is returned as it is.
         */
        fun convertUtcStringToLocalString(utc: String, pattern: String): String =
            parse(utc, pattern, TimeZone.getTimeZone("UTC"))?.let { format(pattern).format(it) } ?: utc

        fun fromMilliseconds(milliseconds: Long): String = format(standardPattern).format(java.util.Date(milliseconds))

        fun getCurrentUtcDate(): String =
            format(standardPattern, TimeZone.getTimeZone("UTC")).format(java.util.Date())

        /**
         * A server date written with pattern; empty when it cannot be read.
         */
        fun getDateFromDateStr(dateStr: String?, pattern: String): String =
            parse(dateStr, standardPattern)?.let { format(pattern).format(it) } ?: ""

        /**
         * Same as getDateFromDateStr, by default only the time "HH:mm".
         */
        fun getTimeFromDateStr(dateStr: String?, pattern: String = hourMinutesPattern): String =
            getDateFromDateStr(dateStr, pattern)

        /**
         * The date written with datePattern and the time as "HH:mm"; two empty strings when the
         * date cannot be read.
         */
        fun getDateTimeFromDateStr(dateStr: String, datePattern: String): Pair<String, String> =
            Pair(getDateFromDateStr(dateStr, datePattern), getTimeFromDateStr(dateStr))

        /**
         * Epoch milliseconds of a date in this device's time; 0 when it cannot be read.
         */
        fun getDateInLong(dateStr: String, pattern: String = standardPattern): Long =
            parse(dateStr, pattern)?.time ?: 0L

        fun add24HoursToDate(milliseconds: Long): Long = milliseconds + dayInMillis

        /**
         * month is zero-based, as DatePickerDialog gives it.
         */
        fun getDateStrFromYearMonthDay(year: Int, month: Int, dayOfMonth: Int, pattern: String): String {
            val calendar = Calendar.getInstance().apply {
                clear()
                set(year, month, dayOfMonth)
            }
            return format(pattern).format(calendar.time)
        }

        /**
         * Year, zero-based month and day of a date written with pattern; today when it cannot be
         * read.
         */
        fun getYearMonthDay(dateStr: String, pattern: String): Triple<Int, Int, Int> {
            val calendar = Calendar.getInstance()
            parse(dateStr, pattern)?.let { calendar.time = it }
            return Triple(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        }

        /**
         * Hour and minute of an "HH:mm" time; the current ones when it cannot be read.
         */
        fun getHourMinutes(time: String): Pair<Int, Int> {
            val calendar = Calendar.getInstance()
            parse(time, hourMinutesPattern)?.let { calendar.time = it }
            return Pair(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
        }

        fun getHourMinutesString(hourOfDay: Int, minute: Int): String =
            String.format(Locale.ROOT, "%02d:%02d", hourOfDay, minute)

        /**
         * Whole hours from start to end, both server dates; null when either cannot be read.
         */
        fun getDuration(start: String, end: String): Int? {
            val startDate = parse(start, standardPattern) ?: return null
            val endDate = parse(end, standardPattern) ?: return null
            return ((endDate.time - startDate.time) / hourInMillis).toInt()
        }

        /**
         * The "HH:mm" start time moved on by duration hours, past midnight wrapping round; empty
         * when the start cannot be read.
         */
        fun getEventEndTime(startTime: String, duration: Int): String {
            val (hour, minute) = parse(startTime, hourMinutesPattern)?.let {
                Calendar.getInstance().apply { time = it }.run { Pair(get(Calendar.HOUR_OF_DAY), get(Calendar.MINUTE)) }
            } ?: return ""
            return getHourMinutesString((hour + duration) % 24, minute)
        }
    }
}
