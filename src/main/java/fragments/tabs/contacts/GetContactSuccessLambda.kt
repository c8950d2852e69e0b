/*
 * Stores a contact's deleted and favorite flags with a fresh update stamp, then saves it
 * asynchronously through the fragment's contact DAO and reports the outcome back to the fragment.
 */
package fragments.tabs.contacts

import entities.data.common.Contact

import kotlin.Unit
import kotlin.jvm.functions.Function3

import net.talrolor.xmap.R

import utils.RxHelper
import utils.Utils

internal class GetContactSuccessLambda(val f: TabContactsFragment) : Function3<Boolean, Boolean, Contact, Unit?> {

	override fun invoke(deleted: Boolean, favorite: Boolean, contact: Contact) {
		// With no DAO, nothing happens and the contact is left unmodified, because every field
		// write sits inside this block.
		f.contactDao?.also { dao ->
			contact.deleted = deleted
			contact.updatedOn = Utils.updatedValueForContactField()
			contact.favorite = favorite
			// On success the fragment is told one contact was added, and on failure the cannot-add
			// message is shown against its search view. The subscription joins the fragment's
			// disposables so it is disposed along with them.
			dao.updateAsync(contact).compose(RxHelper<Int>().singleTransformer()).subscribe(
				{ f.addContactSuccess(1L) },
				{ f.showMessage(R.string.can_not_add_contact, f.search) }
			).also { f.disposables.add(it) }
		}
	}

}
