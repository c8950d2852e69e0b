/*
 * Pushes one local contact to the server in a blocking call, then reconciles the local database
 * with the server's copy and reports whether that step succeeded. The request wraps the contact in
 * a contacts array next to the user's id. The first contact in the reply decides whether the local
 * row is deleted, marked known or left alone.
 */
package fragments.tabs.contacts

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import contracts.database.ContactDao
import contracts.requests.MyArea

import entities.data.common.Contact
import entities.data.common.User

import okhttp3.MediaType
import okhttp3.RequestBody

class SyncContacts1Lambda2(val accessToken: String) : (Contact, MyArea, User, ContactDao) -> Boolean {
	override fun invoke(localContact: Contact, myArea: MyArea, me: User, contactDao: ContactDao): Boolean {
		var success = false
		// Only the name, display name, update stamp and favorite and deleted flags are sent; known
		// stays local.
		val guest0 = JsonObject()
		guest0.addProperty("contactname", localContact.contactName)
		guest0.addProperty("displayname", localContact.displayName)
		guest0.addProperty("updatedon", localContact.updatedOn)
		guest0.addProperty("favorite", localContact.favorite)
		guest0.addProperty("deleted", localContact.deleted)
		val array0 = JsonArray()
		array0.add(guest0)
		val json0 = JsonObject()
		json0.addProperty("id", me.id)
		json0.add("contacts", array0)
		val body0 = RequestBody.create(MediaType.parse("application/json"), json0.toString())
		val authorization = "appnettoken $accessToken"
		val response1 = myArea.updateContactsOverCall2(authorization, body0).execute()
		// Only the first returned contact is read, so a missing body or an empty list leaves
		// success false.
		val remoteContact = response1.body()?.firstOrNull()

		if (remoteContact != null) {
			when {
				// Deletion is checked first, so a contact the server marks deleted is removed
				// locally even if it was never known.
				remoteContact.deleted -> {
					// Counts as success only when exactly one row was removed.
					val contactDeleted = contactDao.delete(localContact) == 1
					println("ContactsJob put as delete, result=$contactDeleted")
					success = contactDeleted
				}
				localContact.known.not() -> {
					localContact.known = true
					// Counts as success only when exactly one row was updated.
					val contactUpdated = contactDao.update(localContact) == 1
					println("ContactsJob put as known, result=$contactUpdated")
					success = contactUpdated
				}
				else -> {
					success = true
					// in any case result should be true
				}
			}
		}
		return success
	}
}
