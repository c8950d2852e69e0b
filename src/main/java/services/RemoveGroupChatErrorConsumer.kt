/*
 * Error consumer that forwards any throwable to entities.Log.sendErrorLog.
 */
package services

import entities.Log

import io.reactivex.functions.Consumer

object RemoveGroupChatErrorConsumer: Consumer<Throwable>
{
    override fun accept(e: Throwable)
    {
        Log.sendErrorLog(e)
    }
}
