/*
 * Handles the reply to a start-charge request, which arrives as either an error or a channel
 * Message. An error only shows a Snackbar on the fragment's view. A Message with a payload has its
 * session id parsed, becomes a local startCharge chat message and is inserted into the per-chat
 * message database. The insert result goes to ChargeSessionConsumer, which stores the session id
 * on the fragment, and errors go to ChargeErrorConsumer; the subscription is kept in the
 * fragment's disposables.
 */
package chat.fragments

import com.google.android.material.snackbar.Snackbar

import entities.data.message.ChargeInfo
import entities.enums.Layout
import entities.enums.Status

import java.util.Calendar

import net.talrolor.xmap.R

import org.json.JSONObject
import org.phoenixframework.Message

import utils.DBManager
import utils.Preference
import utils.RxHelper

internal class StartChargeRunnable(
    val fragment: PrivateChatBaseFragment,
    private val error: Throwable?,
    private val response: Message?
) :
    Runnable {
    override fun run() {
        val error = error
        if (error != null) {
            // IllegalStateException is treated as a lost connection, and every other error gets
            // the generic message; with no view attached, nothing is shown.
            if (error is IllegalStateException) {
                val view = fragment.view?:return

                // No network connection
                Snackbar.make(
                    view,
                    R.string.no_network_connection,
                    Snackbar.LENGTH_LONG
                ).show()
            } else {
                // Something went wrong
                val view = fragment.view?:return

                Snackbar.make(
                    view,
                    R.string.an_error_occurred_while_processing_the_request,
                    Snackbar.LENGTH_LONG
                ).show()
            }
            return
        }

        val message = this.response
        // A null Message or a null payload makes the run do nothing.
        if (message != null) {
            // All went fine.
            val payload = message.payload
            if (payload != null) {
                var sessionId: String? = null
                // The payload is expected to look like {"response":{"session_id":...}}; on any
                // parse failure sessionId stays null and the message is still stored.
                try {
                    val jsonObject = JSONObject(payload)
                    val response = jsonObject.getJSONObject("response")
                    sessionId = response.getString("session_id")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The charge start is stored locally as a message of this chat.
                val context = fragment.context ?: return
                // A missing context, chat partner or own username ends the run without storing
                // anything.
                val to = fragment.chatWith ?: return
                val toLowercase = to.lowercase()

                val from = Preference.getUsername(context) ?: return

                // A missing user or price is recorded as 0.0.
                val price = fragment.user?.price ?: 0.0
                val chargeInfo = ChargeInfo("startCharge", from, price, toLowercase, sessionId, 100)
                val timestamp = Calendar.getInstance().timeInMillis
                val vendorId = "9fcfc320-10d9-4f56-8e72-8fc845629571"
                val message = entities.data.message.Message(
                        vendorId,
                        "",
                        toLowercase,
                        from,
                        Status.READ,
                        timestamp,
                        timestamp, Layout.SENDER,
                        false, "set",
                        null, null,
                        chargeInfo
                )
                val disposable = DBManager.Message.getInstance(context, toLowercase, false)
                    .messageDao
                    .asyncInsert(message)
                    .compose(RxHelper<Long>().singleTransformer())
                    .subscribe(ChargeSessionConsumer(this, sessionId), ChargeErrorConsumer)
                fragment.disposables.add(disposable)
            }
        }
    }
}
