/*
 * Keeps each local contact's pendingRequest flag in step with friend invitations. Every user id is
 * looked up through findByUserID on the io scheduler. When a contact is found, its flag is changed
 * and written back with updateAsync, again on io. Writes happen only when the flag actually
 * changes, and failures are printed instead of being passed to the caller.
 */
package contracts.repositories

import contracts.database.ContactDao
import entities.data.common.Contact
import entities.data.friends.FriendInvitation
import io.reactivex.observers.DisposableMaybeObserver
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

class ContactRepository(private val contactDao: ContactDao) {

    fun updateLocalPendingRequest(receivedRequests: List<FriendInvitation>) {
        // Marks the sender of each received invitation as pending.
        findAndCallBlock(receivedRequests.map { it.fromuserid }, ::updateContactPending)
    }

    private fun findAndCallBlock(receivedRequests: List<String>, block: (Contact) -> Unit) {
        // Each id gets its own lookup, so duplicates repeat the work and an empty list does
        // nothing; block runs on the io thread that delivered the contact.
        receivedRequests.forEach { userId ->
            contactDao.findByUserID(userId)
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : DisposableMaybeObserver<Contact>() {
                        override fun onSuccess(contact: Contact) {
                            block(contact)
                        }

                        override fun onError(throwable: Throwable) {
                            println(throwable)
                        }

                        // No contact has this user id, so there is nothing to update.
                        override fun onComplete() {
                        }
                    })
        }
    }

    private fun updateContactPending(contact: Contact) {
        if (!contact.pendingRequest) {
            contact.pendingRequest = true
            // The flag is set on the in-memory contact first; the update then writes the whole row
            // by primary key.
            contactDao.updateAsync(contact)
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : DisposableSingleObserver<Int>() {
                        override fun onSuccess(updated: Int) {
                        }

                        override fun onError(error: Throwable) {
                            println(error)
                        }
                    })
        }
    }

    /**
     * Clears the pending flag for one user, if a contact with that id exists.
     */
    fun disablePendingByUserID(userID: String) {
        findAndCallBlock(listOf(userID), ::disablePending)
    }

    fun disablePending(contact: Contact) {
        if (contact.pendingRequest) {
            contact.pendingRequest = false
            contactDao.updateAsync(contact)
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : DisposableSingleObserver<Int>() {
                        override fun onSuccess(updated: Int) {
                        }

                        override fun onError(error: Throwable) {
                            println(error)
                        }
                    })
        }
    }
}
