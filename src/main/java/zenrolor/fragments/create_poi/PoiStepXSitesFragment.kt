package zenrolor.fragments.create_poi

import zenrolor.fragments.create_xpoint.XPointStepXSitesFragment

/**
 * The x-sites step of the point of interest wizard; stepNumber is zero-based, so the user sees step 5.
 */
class PoiStepXSitesFragment : XPointStepXSitesFragment() {
    override var stepNumber: Int = 4
    override var className: String = PoiStepXSitesFragment::class.java.simpleName
}
