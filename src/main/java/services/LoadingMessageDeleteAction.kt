/*
 * An RxJava Action that deletes one message synchronously through the DAO, but only while the
 * message database is open. Any exception is printed and swallowed, so the Rx stream never
 * receives an error from this action.
 */
package services

import contracts.database.MessageDao

import entities.data.message.Message
import entities.room.databases.MessageDatabase

import io.reactivex.functions.Action

internal class LoadingMessageDeleteAction(private val messageDatabase: MessageDatabase,
                                          private val messageDao: MessageDao,
                                          private val message: Message) : Action {
    override fun run() {
        if (messageDatabase.isOpen) {
            try {
                messageDao.syncDelete(message)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
