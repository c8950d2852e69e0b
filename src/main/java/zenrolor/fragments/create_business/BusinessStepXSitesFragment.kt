package zenrolor.fragments.create_business

import zenrolor.fragments.create_xpoint.XPointStepXSitesFragment

/**
 * The x-sites step of the business wizard; stepNumber is zero-based, so the user sees step 6.
 */
class BusinessStepXSitesFragment : XPointStepXSitesFragment() {
    override var stepNumber: Int = 5
    override var className: String = BusinessStepXSitesFragment::class.java.simpleName
}
