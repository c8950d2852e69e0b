/*
 * Failure callback that logs the failed message under the MessageService tag, leaving the
 * throwable unused.
 */
package services

import android.util.Log

import org.phoenixframework.Message

object FcmTokenRegisterFailure: (Message, Throwable) -> Unit
{
    override fun invoke(message: Message, e: Throwable)
    {
        Log.i("MessageService",  "FCM token register failure $message")
    }
}
