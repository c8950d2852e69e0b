/*
 * Found points and a post count, paired with a nullable, reassignable SearchQuery.
 */
package entities.data.applications

class SearchResult(
    val results: ArrayList<Point>,
    val postcount: Int,
    var searchQuery: SearchQuery?
){

}
