/*
 * Failure callback for the remove request that logs only how many ids failed.
 */
package services

import android.util.Log

import org.phoenixframework.Message

class RemoveIdsFailure(private val ids: List<String>): (Message, Throwable) -> Unit
{
    override fun invoke(message: Message, e: Throwable)
    {
        Log.i("MessageService", "Sending request to remove ${ids.size} ids failure")
    }
}
