/*
 * Message callback with an empty body, so every message passed to it is discarded.
 */
package services

import org.phoenixframework.Message

object ChargeInfoCallback: (Message) -> Unit
{
    override fun invoke(message: Message)
    {

    }
}
