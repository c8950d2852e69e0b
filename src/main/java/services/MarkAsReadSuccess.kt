/*
 * Success callback for one mark-as-read batch: it sets that batch's ids to READ in the local
 * database and then removes the database from the service's pending set.
 */
package services

import android.util.Log

import contracts.database.MessageDao

import entities.enums.Status

import org.phoenixframework.Message

class MarkAsReadSuccess(private val action: MarkAsReadAction, private val messageDao: MessageDao, private val ids: List<String>): (Message) -> Unit
{
    override fun invoke(message: Message)
    {
        Log.i("MessageService", "Marking messages as read success for ${action.databaseName}")
        // A database error only prints its stack trace, so the database stays pending.
        try
        {
            val result: Int = messageDao.update(Status.READ, ids)
            Log.i("MessageService", "Marking messages as read in db ${action.databaseName} result=$result")
            action.service.removePendingStatusDatabase(action.databaseName)
        } catch (e: Exception)
        {
            e.printStackTrace()
        }
    }
}
