/*
 * Configures the posts list inside the bottom sheet. It supplies getter-backed ids for the search
 * hint, empty and loading text, a fixed title with a divider, and post loading.
 */
package posts

import contracts.requests.MyArea
import entities.data.applications.PointPost
import io.reactivex.Single
import net.talrolor.xmap.R
import okhttp3.RequestBody

class MyPostsBottomFragment : MyPostsFragment() {
    override val searchHintResId: Int
            get() = R.string.search_hint_posts



        override val emptyDataSourceResId: Int
            get() = R.string.no_posts

        override val loadingResId: Int get() = R.string.getting_posts

        /**
         * The repository result is returned as it is, with the token prefixed by "appnettoken ".
         */
        override fun getSingleLoadDataSource(
            accessToken: String,
            requestBody: RequestBody,
            repo: MyArea
        ): Single<List<PointPost>> = repo.loadPosts("appnettoken $accessToken", requestBody)

    override fun getTitle() = "My Posts"

    override fun showDivider() = true

    }
