/*
 * RxJava Consumer singleton for a Status value whose accept does nothing with it.
 */
package fragments.tabs.contacts

import entities.enums.Status

import io.reactivex.functions.Consumer

object CancelFriendInvitationOnSuccess : Consumer<Status> {

	override fun accept(status: Status) {

	}

}
