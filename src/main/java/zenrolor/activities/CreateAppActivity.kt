/*
 * Sets up the virtual store X point creation screen, whose pager shows five pages, or seven when
 * editing.
 */
package zenrolor.activities

import net.talrolor.xmap.R
import zenrolor.adapters.CreateAppAdapter
import zenrolor.adapters.CreateXPointAdapter

class CreateAppActivity : CreateXPointActivityBase() {

    private val maxPages = 5
    private val maxEditPages = 7


    override var maxPageCount: Int = maxPages


    override var xPointCategoryResId : Int = R.string.x_point_type_virtual_store




    override fun getAdapter() : CreateXPointAdapter {

        // The page count comes from viewModel.isEditing at the moment the adapter is requested.
        val maxPages = if(viewModel.isEditing) maxEditPages else this.maxPages

        return CreateAppAdapter(supportFragmentManager, maxPages)
    }


}
