/*
 * Configures the shared points screen for the user's virtual stores. It loads through the same
 * loadXPoints call as the business screen, with the "appnettoken " token prefix and the inherited
 * map. Only rows whose business type TypeToXPoint resolves to the virtual store type string are
 * kept.
 */
package points

import contracts.requests.MyArea
import entities.data.applications.XHolder
import io.reactivex.Single
import net.talrolor.xmap.R
import okhttp3.RequestBody
import utils.TypeToXPoint

class MyVirtualStoresFragment : XPointsFragment() {
    override fun filterByType(list: List<XHolder>): List<XHolder> {
        return list.filter {
            // This is the same endpoint as businesses, so only this filter sets the two screens
            // apart.
            TypeToXPoint().get(it.xPoint.businessType) == R.string.x_point_type_virtual_store
        }
    }

    override val emptyDataSourceResId: Int
        get() = R.string.no_virtual_stores_yet

    override val loadingResId: Int
        get() = R.string.getting_my_virtual_stores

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

    override fun getTitle(): String = "My Virtual Stores"

    override val searchHintResId: Int
        get() = R.string.search_hint_virtual_store

    override fun showDivider(): Boolean {
        return true
    }
}
