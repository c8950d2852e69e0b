/*
 * Adapts a Kotlin User lambda into an RxJava Consumer, so each emitted user is passed straight to
 * it.
 */
package fragments.tabs.contacts

import entities.data.common.User

import io.reactivex.functions.Consumer

internal class RequestUserInfoOnSuccess(private val onSuccess: (User) -> Unit) : Consumer<User> {

	override fun accept(t: User) = onSuccess.invoke(t)

}
