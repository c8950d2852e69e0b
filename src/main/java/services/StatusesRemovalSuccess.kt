/*
 * A success callback that only logs the removal of saved statuses for the stored id, ignoring the
 * message it receives.
 */
package services

import android.util.Log

import org.phoenixframework.Message

internal class StatusesRemovalSuccess(private val id: String) : (Message?) -> Unit {
    override fun invoke(t: Message?) {
        Log.i("MessageService", "Removing saved statuses from server for $id was success")
    }
}
