/*
 * RxJava error Consumer singleton that prints each received throwable's stack trace.
 */
package fragments.tabs.contacts

import io.reactivex.functions.Consumer

object CancelInvitedOnError : Consumer<Throwable> {

	override fun accept(throwable: Throwable) = throwable.printStackTrace()

}
