/*
 * Configures creation of a point of interest. It uses a pager of four pages, or six when the view
 * model is editing, and sets the category label.
 */
package zenrolor.activities

import net.talrolor.xmap.R
import zenrolor.adapters.CreatePoiAdapter
import zenrolor.adapters.CreateXPointAdapter

class CreatePoiActivity : CreateXPointActivityBase() {

    private val maxPages = 4
    private val maxEditPages = 6

    override var maxPageCount = maxPages

    override fun getAdapter(): CreateXPointAdapter =
        CreatePoiAdapter(
            supportFragmentManager,
            if (viewModel.isEditing) maxEditPages else maxPages
        )

    override var xPointCategoryResId = R.string.x_point_type_point_of_interest
}
