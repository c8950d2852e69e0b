/*
 * RxJava Consumer singleton for a Throwable whose accept does nothing with it.
 */
package fragments.tabs.contacts

import io.reactivex.functions.Consumer

object CancelFriendInvitationOnError : Consumer<Throwable> {

	override fun accept(throwable: Throwable) {

	}

}
