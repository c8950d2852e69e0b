/*
 * Configures the shared points screen for businesses. Points come from the repository's
 * loadXPoints call, with the access token sent after an "appnettoken " prefix, and pass through
 * the inherited map. Only rows whose business type TypeToXPoint resolves to the business type
 * string are kept. The labels, search hint and divider are fixed.
 */
package points

import contracts.requests.MyArea
import entities.data.applications.XHolder
import io.reactivex.Single
import net.talrolor.xmap.R
import okhttp3.RequestBody
import utils.TypeToXPoint

class BusinessFragment : XPointsFragment() {
    override fun filterByType(list: List<XHolder>): List<XHolder> {
        return list.filter {
            // A new TypeToXPoint is built for each row, and a row whose type resolves to any other
            // resource is dropped.
            TypeToXPoint().get(it.xPoint.businessType) == R.string.x_point_type_business
        }
    }

    override val emptyDataSourceResId: Int
        get() = R.string.no_x_points_yet

    override val loadingResId: Int
        get() = R.string.getting_x_points

    override fun getSingleLoadDataSource(
        accessToken: String,
        requestBody: RequestBody,
        repo: MyArea
    ): Single<List<XHolder>> {
        return repo.loadXPoints(
            "appnettoken $accessToken",
            requestBody
        ).map(::map)
    }

    override fun getTitle(): String = "My Businesses"

    override val searchHintResId: Int
        get() = R.string.search_hint_businesses

    override fun showDivider(): Boolean {
        return true
    }
}
