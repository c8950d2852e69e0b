/*
 * A page of Review items with paging sizes, totals and a more-items flag.
 */
package zenrolor.models

data class PagedList(val pageData: List<Review>,
                     val pagesize: Int,
                     val pagenumber: Int,
                     val totalcnt: Int,
                     val totalpages: Int,
                     val hasmoreitems: Boolean) {
}
