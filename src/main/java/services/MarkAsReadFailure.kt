/*
 * Failure callback for a mark-as-read push that passes the message and the error to the service's
 * onFailure.
 */
package services

import org.phoenixframework.Message

class MarkAsReadFailure(private val service: MessageService): (Message, Throwable) -> Unit
{
    override fun invoke(message: Message, e: Throwable)
    {
        service.onFailure(message, e)
    }
}
