/*
 * RxJava Consumer singleton for a Status value whose accept does nothing with it.
 */
package fragments.tabs.contacts

import entities.enums.Status

import io.reactivex.functions.Consumer

object AcceptFriendInvitationOnSuccess : Consumer<Status> {

	override fun accept(status: Status) {

	}

}
