/*
 * Success callback that logs how many ids the server removed, without inspecting the reply.
 */
package services

import android.util.Log

import org.phoenixframework.Message

class RemoveIdsSuccess(private val ids: List<String>): (Message) -> Unit
{
    override fun invoke(message: Message)
    {
        Log.i("MessageService", "${ids.size} ids was removed from the server")
    }
}
