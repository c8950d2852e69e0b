/*
 * Runs the XPoint base step with its type list taken from the raw business_types resource.
 */
package zenrolor.fragments.create_business

import net.talrolor.xmap.R
import zenrolor.fragments.create_xpoint.XPointStepBaseFragment

class BusinessStepBaseFragment : XPointStepBaseFragment() {

    override fun getTypeResourceId(): Int? {
        return R.raw.business_types
    }
}
