/*
 * Binds the parts shared by message rows: a delivery-status icon for messages laid out as SENDER,
 * the sender's name in group chats for other messages, and the message time. The view lookups run
 * once per holder. They return null when a layout lacks the id, which is why every use goes
 * through a safe call. bindTo calls enableClickListeners with true before filling the views.
 * Subclasses override it and disableClickListeners to add their own listeners beside the container
 * long-click.
 */
package chat.viewholders

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import chat.MessageHolder

import com.google.android.material.textview.MaterialTextView

import entities.data.message.Message
import entities.enums.Layout
import entities.enums.Status

import io.reactivex.subjects.PublishSubject

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.Pair

/**
 * Base class for view holders that handles layout preparation for onBindViewHolder.
 */
abstract class ViewHolderMainBase constructor(
    view: View,
    private val isPrivateChat: Boolean,
    private val longCLickSubject: PublishSubject<Pair<Message, View>>? = null
) :
    ViewHolderBase(view) {

    open fun enableClickListeners(
        message: Message,
        calledFromBase: Boolean
    ) {
        // The long-click forwards the message and view to longCLickSubject when one was given. It
        // returns false, so the event is not consumed.
        messageContainer?.setOnLongClickListener {
            longCLickSubject?.onNext(Pair(message, it))
            false
        }
    }

    open fun disableClickListeners() {
        messageContainer?.setOnLongClickListener(null)
    }

    private val status = view.findViewById<AppCompatImageView>(net.talrolor.xmap.R.id.status)
    private val date = view.findViewById<MaterialTextView>(net.talrolor.xmap.R.id.date)
    private val groupUserName = view.findViewById<MaterialTextView>(net.talrolor.xmap.R.id.display_name)
    private val messageContainer = view.findViewById<ConstraintLayout>(net.talrolor.xmap.R.id.message_container)

    override fun bindTo(messageHolder: MessageHolder) {

        val message = messageHolder.message!!

        enableClickListeners(message, true)

        if (message.layout == Layout.SENDER) {
            status?.visibility = View.VISIBLE

            // A null or unlisted status falls back to the pending icon.
            fun getStatusIcon(status: Status?): Int {
                return when (status) {
                    Status.SENT -> net.talrolor.xmap.R.drawable.message_icon_status_sent
                    Status.SENT_FROM_OTHER_DEVICE -> net.talrolor.xmap.R.drawable.message_icon_status_sent_from_other_device
                    Status.RECEIVED -> net.talrolor.xmap.R.drawable.message_icon_status_received
                    Status.READ -> net.talrolor.xmap.R.drawable.message_icon_status_read
                    else -> net.talrolor.xmap.R.drawable.message_icon_status_pending
                }
            }

            this@ViewHolderMainBase.status?.setImageResource(
                getStatusIcon(
                    message.status
                )
            )
        } else {
            status?.visibility = View.GONE
            // In private chats the name is hidden. Otherwise the text before the first slash of
            // from is shown, so "name/device" gives "name", and a value with no slash is shown
            // whole.
            if (isPrivateChat) {
                groupUserName?.visibility = View.GONE
            } else {
                groupUserName?.visibility = View.VISIBLE
                val displayName = message.from

                groupUserName?.text = displayName.substringBefore("/")
            }
        }

        // The timestamp is read as epoch milliseconds and formatted in the short time style with
        // Locale.ROOT, so the format does not follow the device locale.
        val messageDate = SimpleDateFormat.getTimeInstance(DateFormat.SHORT, Locale.ROOT)
            .format(Date(message.timestamp))

        date?.text = messageDate
    }

}
