/*
 * Runs after statuses have been sent and asks the server to remove the given ids by pushing the
 * ack event with a body such as {"ids":["a","b"]}. Whatever the outcome, it is only logged.
 */
package services

import android.util.Log

import org.json.JSONArray
import org.json.JSONObject
import org.phoenixframework.channel.Channel
import org.phoenixframework.channel.ChannelState

class OnStatusesSent(private val service: MessageService): (List<String>, Channel?) -> Unit
{
    override fun invoke(ids: List<String>, channel: Channel?)
    {
        Log.i("MessageService", "Statuses was successfully send for ${ids.size} ids")
        Log.i("MessageService", "Sending request to remove ${ids.size} received messages on the server")

        val arrayIds = JSONArray(ids)
        val json = JSONObject(mapOf("ids" to arrayIds))

        try
        {
            // A null channel or one in the ERROR state skips the push, and a thrown exception is
            // logged the same way, so nothing is retried here.
            if(channel != null && channel.state != ChannelState.ERROR)
                channel.pushRequest(service.eventAck, json.toString(), null, RemoveIdsSuccess(ids), RemoveIdsFailure(ids))
            else Log.i("MessageService", "Sending request to remove ${ids.size} ids failure")
        } catch (ignored: Exception)
        {
            Log.i("MessageService", "Sending request to remove ${ids.size} ids failure")
        }
    }
}
