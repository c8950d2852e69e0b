/*
 * Builds the intent that opens the private HelpDesk chat, first adding a welcome message to that
 * chat's database if it is missing. contactUs launches in viewModelScope, contactUsStart moves the
 * database work onto the IO dispatcher, and contactUsBlock does the lookup and the insert.
 */
package core.main

import android.app.Application
import android.content.Context
import android.content.Intent

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import contracts.database.MessageDao

import entities.data.message.Message
import entities.enums.Layout
import entities.enums.Status

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import utils.DBManager
import utils.Preference

class LeftNavigationViewModel (application: Application): AndroidViewModel(application) {

    /**
     * After the IO work ends, the callback runs in viewModelScope and gets null when the welcome
     * message could not be stored.
     */
    fun contactUs(callback: ((Intent?) -> Unit)) {
        viewModelScope.launch {
            val intent = contactUsStart()
            callback(intent)
        }
    }

    private suspend fun contactUsStart() = withContext(Dispatchers.IO) {
        contactUsBlock()
    }

    private suspend fun contactUsBlock(): Intent? {
        val mSingleUserIntent: Intent = Intent().apply {
            putExtra("key_is_private", true)
            putExtra("keyChatWith", "HelpDesk")
            putExtra("keyDisplayName", "HelpDesk")
        }

        val messageDao: MessageDao = DBManager.Message.getInstance(context, "HelpDesk", false).messageDao
        // Seed the support welcome message once before opening the chat
        if (messageDao.load(listOf("d752c7e7-5fc6-44bb-9c3e-b15144da323d")).isEmpty()) {
            val username = Preference.getUsername(context)

            // The intent is returned only when a username exists and syncInsert reports exactly 1;
            // any other result gives null.
            if (username != null &&
                messageDao.syncInsert(
                    Message("d752c7e7-5fc6-44bb-9c3e-b15144da323d",
                        "How may I help you? Please type your " +
                                "question below and we’ll get back to you as soon as we can",
                        username,
                        "HelpDesk",
                        Status.READ,
                        layout = Layout.RECIPIENT
                    )
                ) == 1L
            ) {
                return mSingleUserIntent
            }
            return null
        }

        // Reached when the welcome message already exists, so no username is needed.
        return mSingleUserIntent
    }

    private val context: Context get() = getApplication<Application>()
}
