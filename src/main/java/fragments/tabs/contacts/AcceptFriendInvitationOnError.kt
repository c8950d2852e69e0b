/*
 * RxJava error Consumer singleton that prints each received throwable's stack trace.
 */
package fragments.tabs.contacts

import io.reactivex.functions.Consumer

object AcceptFriendInvitationOnError : Consumer<Throwable> {

	override fun accept(e: Throwable) = e.printStackTrace()

}
