/*
 * Success callback that ignores the reply message and forwards its stored ids and channel to
 * OnStatusesSent.
 */
package services

import org.phoenixframework.Message
import org.phoenixframework.channel.Channel

class RemoveIdsCallback(private val onSuccess: OnStatusesSent, private val ids: List<String>, private val channel: Channel): (Message) -> Unit
{
    override fun invoke(message: Message)
    {
        onSuccess.invoke(ids, channel)
    }
}
