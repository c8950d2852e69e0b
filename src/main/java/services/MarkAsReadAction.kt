/*
 * RxJava action that loads messages with status RECEIVED and layout RECIPIENT from the named
 * message database and reports them to the server as read. When nothing is found, it removes the
 * database from the service's pending set straight away. Otherwise it pushes each batch over the
 * private channel, and only MarkAsReadSuccess, after the server replies, updates the local rows
 * and clears the pending entry.
 */
package services

import android.util.Log

import com.google.gson.Gson

import contracts.database.MessageDao

import entities.enums.Layout
import entities.enums.Status

import io.reactivex.functions.Action

import java.util.UUID

import kotlin.collections.chunked

import utils.DBManager

class MarkAsReadAction(val service: MessageService, val databaseName: String, val from: String): Action
{
    override fun run()
    {
        Log.i("MessageService", "Marking messages as read for $databaseName")
        val messageDao: MessageDao = DBManager.Message.getDatabase(service.applicationContext, databaseName).messageDao

        val received = messageDao.load(Status.RECEIVED, Layout.RECIPIENT)
        if(received.isEmpty())
        {
            Log.i("MessageService", "No unread messages for $databaseName")
            service.removePendingStatusDatabase(databaseName)
            return
        }

        // Statuses are sent to the server in batches of 100 messages
        received.chunked(100).forEach { messages ->
            val ids = messages.map { it.id }
            // Every id in the batch maps to the same READ value.
            val statuses = ids.associate { it to Status.READ.value }
            val message = mutableMapOf<String, Any>()
            // Each batch gets its own random request id. For example, 250 unread messages produce
            // three pushes of 100, 100 and 50.
            message["id"] = UUID.randomUUID().toString()
            message["to"] = databaseName
            message["from"] = from
            message["statuses"] = statuses

            val json = Gson().toJson(message)
            try
            {
                val channel = service.privateMessageChannel
                // When there is no channel, the batch is only logged and its rows stay RECEIVED
                // locally.
                if(channel != null)
                    channel.pushRequest(service.eventStatus, json, null, MarkAsReadSuccess(this, messageDao, ids), MarkAsReadFailure(service))
                else Log.i("MessageService", "Marking messages as read for $databaseName channel is nor ready")
            } catch (e: Exception)
            {
                service.onFailure(e)
            }
        }
    }
}
