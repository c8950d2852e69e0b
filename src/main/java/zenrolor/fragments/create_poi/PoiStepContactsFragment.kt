/*
 * Gives the shared contacts step its position, five, and this class's simple name.
 */
package zenrolor.fragments.create_poi

import zenrolor.fragments.create_xpoint.XPointStepContacts

class PoiStepContactsFragment: XPointStepContacts() {

  override var stepNumber: Int = 5

  override var className: String = PoiStepContactsFragment::class.java.simpleName

}
