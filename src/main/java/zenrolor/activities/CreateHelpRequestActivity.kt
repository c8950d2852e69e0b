/*
 * Configures the two-step create flow for help requests. It sets the category label and builds
 * both step fragments with the same copy flag.
 */
package zenrolor.activities

import net.talrolor.xmap.R
import zenrolor.fragments.create_new_feature.help_request.CreateHelpRequestStep1Fragment
import zenrolor.fragments.create_new_feature.help_request.CreateHelpRequestStep2Fragment

class CreateHelpRequestActivity : CreateNewFeatureActivity() {

    /**
     * Read lazily from the launching intent on first use; a missing extra yields false.
     */
    private val copy by lazy { intent.getBooleanExtra("copy", false) }
    override var xPointCategoryResId = R.string.x_point_type_help_request
    override fun step1() = CreateHelpRequestStep1Fragment.newInstance(copy)
    override fun step2() = CreateHelpRequestStep2Fragment.newInstance(copy)

}
