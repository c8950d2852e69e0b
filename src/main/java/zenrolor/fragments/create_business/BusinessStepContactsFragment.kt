/*
 * Reuses the XPoint contacts step as step 6 of business creation, under its own class name.
 */
package zenrolor.fragments.create_business

import zenrolor.fragments.create_xpoint.XPointStepContacts

class BusinessStepContactsFragment: XPointStepContacts() {
    override var stepNumber: Int = 6
    override var className = BusinessStepContactsFragment::class.java.simpleName
}
