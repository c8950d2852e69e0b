/*
 * Adapts a Kotlin Throwable lambda into an RxJava Consumer by forwarding every throwable to it.
 */
package fragments.tabs.contacts

import io.reactivex.functions.Consumer

internal class RequestUserInfoOnError(private val onError: (Throwable) -> Unit) :
	Consumer<Throwable> {

	override fun accept(t: Throwable) = onError.invoke(t)

}
