/*
 * Pairs a contact with a lead flag; isLead sits outside the constructor, so equals and copy ignore
 * it.
 */
package entities.vm

import entities.data.common.Contact

data class ContactPresenter(
    val contact: Contact
) {
    var isLead = false
}
