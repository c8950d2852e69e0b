/*
 * Configures the shared points list to show only points of interest. It supplies the search hint,
 * empty-list and loading string resources. It loads points through the repository with the token
 * prefixed by "appnettoken ", passes the response through map, and then keeps only the matching
 * business type.
 */
package points

import contracts.requests.MyArea
import entities.data.applications.XHolder
import io.reactivex.Single
import net.talrolor.xmap.R
import okhttp3.RequestBody
import utils.TypeToXPoint

@Suppress("unused")
class PointOfInterestFragment : XPointsFragment() {

    override val searchHintResId: Int = R.string.search_hint_pois

    override val emptyDataSourceResId: Int = R.string.no_points_of_interest_yet

    override val loadingResId: Int = R.string.getting_my_points_of_interest

    override fun getSingleLoadDataSource(
        accessToken: String,
        requestBody: RequestBody,
        repo: MyArea
    ): Single<List<XHolder>> = repo
        .loadXPoints("appnettoken $accessToken", requestBody)
        .map(::map)

    override fun filterByType(list: List<XHolder>): List<XHolder> = list.filter {
        // Each element is kept only when TypeToXPoint resolves its business type to the
        // point-of-interest string id. Any other result drops it.
        TypeToXPoint().get(it.xPoint.businessType) == R.string.x_point_type_point_of_interest
    }

    override fun getTitle(): String = "My Points of Interest"

    override fun showDivider(): Boolean = true
}
