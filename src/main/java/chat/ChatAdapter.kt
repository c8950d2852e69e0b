/*
 * Shows a chat as a RecyclerView list of MessageHolder rows, with Diff deciding which rows changed
 * when a new list is submitted. Each row is classified into a MessageType number. That number
 * picks a layout and a view holder, and binding hands the row to that holder. Text, image and
 * video rows are built by inflating a content layout into a sender or recipient wrapper, while the
 * other kinds use their own layouts. The subjects given to the constructor are passed on to the
 * holders that take them.
 */
package chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import chat.viewholders.AdditionalViewHolder
import chat.viewholders.ChargeViewHolder
import chat.viewholders.DivideDateViewHolder
import chat.viewholders.ImageViewHolder
import chat.viewholders.TextViewHolder
import chat.viewholders.VideoViewHolder
import chat.viewholders.ViewHolderBase
import entities.data.message.Message
import entities.enums.Layout
import entities.enums.MessageType
import io.reactivex.subjects.PublishSubject
import media.utils.MediaType
import media.utils.MediaUtils
import net.talrolor.xmap.R

open class ChatAdapter(
        private val longClickSubject: PublishSubject<Pair<Message, View>>,
        private val mediaClickSubject: PublishSubject<Pair<Message, Boolean>>,
        private val isPrivateChat: Boolean,
        private val startCharge: PublishSubject<Pair<Message, String>>?
) : ListAdapter<MessageHolder, ViewHolderBase>(Diff()) {

    override fun getItemViewType(position: Int): Int {
        val messageHolder = getItem(position)?.message
        // Items without a message are date dividers
        if (messageHolder == null)
            return MessageType.DIVIDE_DATE.number
        val layoutId = messageHolder.layout.id
        // Rows on the additional layout are checked first, so they never reach the charge or media
        // checks.
        if (layoutId == Layout.ADDITIONAL.id)
            return MessageType.ADDITIONAL.number
        // Any layout other than the sender layout counts as recipient, and this flag is used only
        // by the media branch below.
        val isSender = layoutId == Layout.SENDER.id
        // The info check comes before the charge check, so an info message that also carries
        // chargeInfo is shown as additional, not charge.
        if (messageHolder.type == "info")
            return MessageType.ADDITIONAL.number
        if (!messageHolder.type.isNullOrEmpty() && messageHolder.chargeInfo != null)
            return MessageType.CHARGE_INFO.number
        val mediaType = MediaUtils.checkMessageMediaType(messageHolder)
        // Example: a recipient-layout message with no type, whose media check gives VIDEO, returns
        // RECIPIENT_VIDEO.
        return when (mediaType) {
            MediaType.IMAGE -> if (isSender) MessageType.SENDER_IMAGE.number else MessageType.RECIPIENT_IMAGE.number
            MediaType.VIDEO -> if (isSender) MessageType.SENDER_VIDEO.number else MessageType.RECIPIENT_VIDEO.number
            MediaType.NONE -> if (isSender) MessageType.SENDER_TEXT.number else MessageType.RECIPIENT_TEXT.number
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolderBase {
        val inflater = LayoutInflater.from(viewGroup.context)
        // Additional and divider rows return early with their own layouts and never use the sender
        // or recipient wrapper.
        if (viewType == MessageType.ADDITIONAL.number) {
            return AdditionalViewHolder(
                    inflater.inflate(R.layout.layout_message_additional, viewGroup, false),
                    startCharge
            )
        } else if (viewType == MessageType.DIVIDE_DATE.number) {
            return DivideDateViewHolder(
                inflater.inflate(R.layout.layout_message_divider, viewGroup, false)
            )
        }
        val layoutId: Int
        val containerId: Int
        // Only the three sender types choose the sender wrapper; every other type, charge info
        // included, falls to the recipient one.
        if (viewType == MessageType.SENDER_TEXT.number
                || viewType == MessageType.SENDER_IMAGE.number
                || viewType == MessageType.SENDER_VIDEO.number) {
            layoutId = R.layout.message_sender
            containerId = R.id.container_sender
        } else {
            layoutId = R.layout.message_recipient
            containerId = R.id.container_recipient
        }
        val layoutView = inflater.inflate(layoutId, viewGroup, false)
        val parent = layoutView.findViewById<ViewGroup>(containerId)
        return when {
            viewType == MessageType.SENDER_IMAGE.number || viewType == MessageType.RECIPIENT_IMAGE.number -> {
                // With attachToRoot true the content becomes a child of the wrapper's container,
                // so the holder receives the whole wrapper view.
                inflater.inflate(R.layout.message_type_image, parent, true)
                ImageViewHolder(
                    layoutView,
                    isPrivateChat,
                    longClickSubject,
                    mediaClickSubject
                )
            }
            viewType == MessageType.SENDER_VIDEO.number || viewType == MessageType.RECIPIENT_VIDEO.number -> {
                inflater.inflate(R.layout.message_type_video, parent, true)
                VideoViewHolder(
                    layoutView,
                    isPrivateChat,
                    longClickSubject,
                    mediaClickSubject
                )
            }
            viewType == MessageType.CHARGE_INFO.number -> {
                // Charge rows are built from their own layout inflated against viewGroup, not from
                // the wrapper inflated above.
                return ChargeViewHolder(
                    inflater.inflate(
                        R.layout.message_type_paid_info,
                        viewGroup,
                        false
                    ),
                    startCharge
                )
            }
            else -> {
                inflater.inflate(R.layout.message_type_text, parent, true)
                // Text holders take no media click subject, unlike the image and video holders.
                TextViewHolder(
                    layoutView,
                    isPrivateChat,
                    longClickSubject
                )
            }
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolderBase, position: Int) {
        // Null items are skipped. The holder's messageHolder is set before bindTo, and afterBind
        // runs last so a subclass sees the bound row and its position.
        getItem(position)?.let { item ->
            viewHolder.apply {
                messageHolder = item
                bindTo(item)
                afterBind(item, position)
            }
        }
    }

    // Hook for subclasses, called after a holder has been bound
    open fun afterBind(messageHolder: MessageHolder, position: Int) {

    }
}
