/*
 * RxJava Consumer of Void results whose accept does nothing at all.
 */
package chat.fragments

import io.reactivex.functions.Consumer

internal object RemoveFriendAsyncConsumer : Consumer<Void> {
    override fun accept(t: Void?) {}
}
