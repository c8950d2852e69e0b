/*
 * Reuses the XPoint contacts step as step 6, reporting its own class name.
 */
package zenrolor.fragments.create_app

import zenrolor.fragments.create_xpoint.XPointStepContacts

class AppStepContactsFragment: XPointStepContacts() {
    override var stepNumber: Int = 6
    override var className = AppStepContactsFragment::class.java.simpleName

}
