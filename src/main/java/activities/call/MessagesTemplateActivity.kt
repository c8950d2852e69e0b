/*
 * Hosts MessagesTemplatePreparedFragment and handles its callbacks: either return to the caller
 * asking to open the chat, or send a chosen template text. Sending runs in a chain. It checks the
 * text, the recipient from the "username" extra and the own name from Preference. It then inserts
 * a pending Message into the recipient's database and updates or creates the recipient's
 * recent-message row. Finally it hands the message to MessageService and finishes with RESULT_OK.
 * Any check or insert failure shows a toast and finishes with RESULT_CANCELED.
 */
package activities.call

import activities.ActivityBase

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.room.EmptyResultSetException

import com.google.android.material.textview.MaterialTextView

import entities.data.common.RecentMessage
import entities.data.message.Message
import entities.enums.Layout
import entities.enums.Status

import fragments.call.EndCallByMessageCallback
import fragments.call.MessagesTemplatePreparedFragment

import io.reactivex.disposables.Disposable

import java.util.Calendar
import java.util.UUID

import net.talrolor.xmap.R

import services.MessageService

import utils.DBManager
import utils.Preference
import utils.RxHelper

/**
 * This class contains a [MessagesTemplatePreparedFragment] fragment
 */
class MessagesTemplateActivity : ActivityBase(), EndCallByMessageCallback {

    /**
     * Holds only the latest subscription, because each step of the send chain overwrites it.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would create a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, MessagesTemplatePreparedFragment())
                .commit()
        }
    }

    /**
     * Reports RESULT_OK with "openChat" set to true, so the caller can tell a compose request
     * apart from a completed send.
     */
    override fun composeMessage() {
        val data = Intent()
        data.putExtra("openChat", true)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun sendMessage(view: View?) {
        // A view that is not a MaterialTextView yields an empty string and fails the same way as
        // empty text.
        val message = if(view is MaterialTextView) view.text.toString() else ""
        if(message.isEmpty()) {
            onError(Throwable())
            return
        }
        val username = intent.getStringExtra("username")
        if(username == null || username.isEmpty()) {
            onError(Throwable())
            return
        }
        val myUsername = Preference.getUsername(this)
        if(myUsername == null || myUsername.isEmpty()) {
            onError(Throwable())
            return
        }
        // Builds a new PENDING message with a random UUID id, the recipient as "to" and the local
        // user as sender.
        val messageObject = Message(
            UUID.randomUUID().toString(),
            message,
            username,
            myUsername,
            Status.PENDING,
            0,
            0,
            Layout.SENDER,
            false,
            null,
            null,
            null,
            null)

        // The message database is opened per recipient username.
        val messagesDao = DBManager.Message
            .getInstance(applicationContext, username).messageDao

        disposable = messagesDao.asyncInsert(messageObject)
            .compose(RxHelper().singleTransformer())
            .subscribe({
                onMessageInsertSuccess(messageObject)
            }, {
                onError(it)
            })
    }

    private fun onMessageInsertSuccess(message: Message) {
        val recentMessagesDao = DBManager.Root.getInstance(applicationContext).recentMessageDao
        // Room's Single query signals a missing row as an error, so the "no conversation yet" case
        // arrives in findMessageError.
        disposable = recentMessagesDao.find(message.to)
            .compose(RxHelper().singleTransformer())
            .subscribe({
                updateRecentMessage(it, message)
            }, {
                findMessageError(it, message)
            })
    }

    private fun insertRecentMessage(message: Message) {
        val logo = intent.getStringExtra("logoUrl")
        val recentMessageObject = RecentMessage(
            message.to,
            0,
            0,
            true,
            message.to,
            logo,
            message)
        val recentMessagesDao = DBManager.Root.getInstance(applicationContext).recentMessageDao
        // sentMessage runs on both success and failure, so a failed recent-list write never blocks
        // the send.
        disposable = recentMessagesDao.insert(recentMessageObject)
            .compose(RxHelper().singleTransformer())
            .subscribe({
                sentMessage(message)
            }, {
                sentMessage(message)
            })
    }

    private fun findMessageError(error: Throwable, message: Message) {
        // EmptyResultSetException means the recipient has no recent-message row yet, so one is
        // created. Any other error skips the recent list and still sends.
        if(error is EmptyResultSetException) {
            insertRecentMessage(message)
        } else {
            error.printStackTrace()
            sentMessage(message)
        }
    }

    private fun updateRecentMessage(recentMessage: RecentMessage, message: Message) {
        val calendar = Calendar.getInstance()
        // Stamps the existing row with the current time and makes this message its last message.
        recentMessage.date = calendar.timeInMillis
        recentMessage.message = message
        val recentMessagesDao = DBManager.Root.getInstance(applicationContext).recentMessageDao
        disposable = recentMessagesDao.update(recentMessage)
            .compose(RxHelper().singleTransformer())
            .subscribe({
                sentMessage(message)
            }, {
                sentMessage(message)
            })
    }

    private fun sentMessage(message: Message) {
        val intent = Intent(this, MessageService::class.java)
        intent.action = "sentPrivateMessage"
        intent.putExtra("message", message)
        // The activity finishes with RESULT_OK right after starting the service, without waiting
        // for the actual delivery.
        startService(intent)
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Every failure path ends here, closing the screen with RESULT_CANCELED.
     */
    private fun onError(error: Throwable) {
        error.printStackTrace()
        Toast.makeText(this, R.string.error_sending_message, Toast.LENGTH_SHORT).show()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
