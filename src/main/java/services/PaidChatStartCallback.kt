/*
 * Failure callback with an empty body that ignores both the message and the error.
 */
package services

import org.phoenixframework.Message

object PaidChatStartCallback: (Message, Throwable) -> Unit
{
    override fun invoke(message: Message, e: Throwable)
    {

    }
}
