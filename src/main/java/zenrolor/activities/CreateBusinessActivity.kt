/*
 * Sets up the business X point creation screen, whose pager shows five pages, or seven when
 * editing an existing one.
 */
package zenrolor.activities

import net.talrolor.xmap.R
import zenrolor.adapters.CreateBusinessAdapter
import zenrolor.adapters.CreateXPointAdapter

class CreateBusinessActivity : CreateXPointActivityBase() {

    private val maxPages = 5
    private val maxEditPages = 7


    override var maxPageCount: Int = maxPages


    override var xPointCategoryResId : Int = R.string.x_point_type_business




    override fun getAdapter() : CreateXPointAdapter {

        // The editing flag is read from the view model each time an adapter is built.
        val mxPages = if(viewModel.isEditing) maxEditPages else this.maxPages

        return CreateBusinessAdapter(supportFragmentManager, mxPages)
    }


}
