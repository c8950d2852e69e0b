/*
 * Wraps one page of consulting points with its paging counters, a type tag and an updatedOn string
 * that is parsed on demand.
 */
package consulting.repository.models

import consulting.models.XPointConsult
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class XBusinessAboutPage(
        val pageData: List<XPointConsult>?,
        val pagesize: Int,
        val pagenumber: Int,
        private val totalcnt: Int,
        private val totalpages: Int,
        val hasmoreitems: Boolean,
        var xType: String?
) {
    /**
     * Keeps the same counters and type but drops the page data; updatedOn is not carried over and
     * restarts at its initial value.
     */
    fun getAboutPage(): XBusinessAboutPage {
        return XBusinessAboutPage(
                null,
                pagesize,
                pagenumber,
                totalcnt,
                totalpages,
                hasmoreitems,
                xType
        )
    }

    var updatedOn: String? = ""
    @Throws(ParseException::class)
    fun getUpdatedOnDate(): Date {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT)
        // Null yields a fixed fallback Date. Other text is parsed in the default time zone, and
        // text that does not match the pattern, including the initial empty value, throws
        // ParseException.
        return if (updatedOn != null)
            simpleDateFormat.parse(updatedOn)
        else
            Date(2018 - 1900, 1 - 1, 1)
    }
}
