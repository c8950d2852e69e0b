/*
 * Failure callback that logs the message when the private channel fails to join, leaving the
 * throwable unused.
 */
package services

import android.util.Log

import org.phoenixframework.Message

object JoinPrivateChannelError: (Message, Throwable) -> Unit
{
    override fun invoke(message: Message, e: Throwable)
    {
        Log.i("MessageService",  "Join private channel error $message")
    }
}
