/*
 * Configures the two-step create flow for incidents. It sets the category label and passes the
 * copy flag to both step fragments.
 */
package zenrolor.activities

import net.talrolor.xmap.R
import zenrolor.fragments.create_new_feature.incident.CreateIncidentStep1Fragment
import zenrolor.fragments.create_new_feature.incident.CreateIncidentStep2Fragment

class CreateIncidentActivity : CreateNewFeatureActivity() {

    /**
     * Read lazily from the intent on first access, defaulting to false when absent.
     */
    private val copy by lazy { intent.getBooleanExtra("copy", false) }
    override var xPointCategoryResId = R.string.x_point_type_incident
    override fun step1() = CreateIncidentStep1Fragment.newInstance(copy)
    override fun step2() = CreateIncidentStep2Fragment.newInstance(copy)

}
