/*
 * Parses a UTC date string and formats it as a local date, with or without time, through DateUtils
 * with MyArea.myArea as the context; when parsing gives null, the formatters return null too.
 */
package extensions

import android.text.format.DateUtils
import core.MyArea
import java.util.Date
import utils.Utils

fun String.asAnyUtcDate(): Date? {
    return Utils.Date.anyUtcDate(this)
}

fun String.asAnyUtcFormattedLocalDate(): String? {
    return asAnyUtcDate()?.let {
        DateUtils.formatDateTime(
                MyArea.myArea,
                it.time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR
        )
    }
}

fun String.asAnyUtcFormattedLocalDateTime(): String? {
    return asAnyUtcDate()?.let {
        DateUtils.formatDateTime(
                MyArea.myArea,
                it.time, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_SHOW_TIME
        )
    }
}
