package zenrolor.fragments.create_app

import zenrolor.fragments.create_xpoint.XPointStepXSitesFragment

/**
 * The x-sites step of the app wizard; stepNumber is zero-based, so the user sees step 6.
 */
class AppStepXSitesFragment : XPointStepXSitesFragment() {
    override var stepNumber: Int = 5
    override var className: String = AppStepXSitesFragment::class.java.simpleName
}
