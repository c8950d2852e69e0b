/*
 * Pairs an optional Review, myreview, with a PagedList.
 */
package zenrolor.models

data class ReviewResponse(
    val myreview: Review?,
    val pagedlist: PagedList
)
