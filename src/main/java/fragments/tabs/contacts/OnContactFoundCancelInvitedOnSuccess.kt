/*
 * RxJava Consumer singleton that prints each received Int to standard output.
 */
package fragments.tabs.contacts

import io.reactivex.functions.Consumer

object OnContactFoundCancelInvitedOnSuccess : Consumer<Int> {
	override fun accept(value: Int) = println(value)
}
