/*
 * Chat adapter that, after each row binds, publishes a message marked as a chain end together with
 * the message below it, so a subscriber can fetch the next page.
 */
package chat.group

import android.view.View
import chat.ChatAdapter
import chat.MessageHolder
import entities.data.message.Message
import io.reactivex.subjects.PublishSubject

class Adapter(
    private val nextPageObservable: PublishSubject<Pair<Message, Message?>>,
    longClickObservable: PublishSubject<Pair<Message, View>>,
    mediaCLickObservable: PublishSubject<Pair<Message, Boolean>>,

    ) : ChatAdapter(longClickObservable, mediaCLickObservable, false, null) {
    override fun afterBind(messageHolder: MessageHolder, position: Int) {
        messageHolder.message?.let {
            // For a chain end at position 4 of 10 items, the pair holds it and the message at
            // position 5. At position 9, the second part is null.
            if (it.endOfChain) {
                // The last item in the list has no following message
                nextPageObservable.onNext(
                    Pair(
                        it,
                        if (position + 1 >= itemCount) null else getItem(
                            position + 1
                        )!!.message
                    )
                )
            }
        }
    }
}
