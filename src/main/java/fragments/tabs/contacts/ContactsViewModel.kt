/*
 * Accepts a friend invite by looking up the inviting user by id on the server, then adding that
 * user as a favorite contact for the logged-in user, both on the server and in the local database.
 * After that it accepts the invite code. The public addFriend launches on viewModelScope and
 * reports the Boolean outcome through the callback. The private suspend overload does all network
 * and database work on the IO dispatcher.
 */
package fragments.tabs.contacts

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import entities.data.common.Contact
import entities.data.common.Invite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import utils.DBManager
import utils.Preference
import utils.Repository
import utils.Utils
import java.util.UUID

class ContactsViewModel(application: Application) : AndroidViewModel(application) {

    fun addFriend(callback: (Boolean) -> Unit, invite: Invite) {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so the callback receives the result
            // there after the IO work finishes.
            callback(addFriend(invite))
        }
    }

    /**
     * A self-invite, a server reply with an id count other than one, an insert result other than
     * 1, or any exception yields false.
     */
    private suspend fun addFriend(invite: Invite) = withContext(Dispatchers.IO) {
        try {

            val id = Gson().toJson(mapOf("id" to invite.userId))
            val idRequestBody = RequestBody.create(MediaType.parse("application/json"), id)
            val myArea = Repository.MyArea.getInstance()
            val friend = myArea.requestUserById(idRequestBody)
            val loggedInUser = Preference.getUser(getApplication())!!

            // Usernames are compared case-insensitively, so an invite from the logged-in user's
            // own account adds nothing.
            if (friend.username.equals(loggedInUser.username, true)) {
                return@withContext false
            }

            // The same updatedOn value is sent to the server and stored in the local Contact, so
            // both records carry one timestamp.
            val updatedOn = Utils.updatedValueForContactField()


            val map = mutableMapOf<String, Any>()
            map["contactname"] = friend.username
            map["updatedOn"] = updatedOn
            map["deleted"] = false
            map["favorite"] = true

            val updateContactsJson =
                Gson().toJson(mapOf("id" to loggedInUser.id, "contacts" to listOf(map)))
            val updateContactsRequestBody =
                RequestBody.create(MediaType.parse("application/json"), updateContactsJson)
            val contactIds =
                myArea.updateContacts(updateContactsRequestBody)

            // Exactly one contact entry is sent, so exactly one returned id is required before the
            // local insert happens.
            if (contactIds.size != 1) {
                return@withContext false
            }

            val contact = Contact(
                UUID.randomUUID().toString(),
                friend.username,
                friend.username,
                updatedOn,
                true,
                false,
                true,
                false,
                false,
                friend
            )

            val row =
                DBManager.Root.getInstance(getApplication()).contactDao.insert(contact)

            if (row != 1L) {
                return@withContext false
            }

            val acceptFriendJson = Gson().toJson(mapOf("code" to invite.code))
            val acceptFriendRequestBody =
                RequestBody.create(MediaType.parse("application/json"), acceptFriendJson)
            // The contact is already saved, so a failed accept still counts as success
            try {
                Repository.MyArea.getInstance().acceptFriend(acceptFriendRequestBody)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return@withContext true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return@withContext false
    }
}
