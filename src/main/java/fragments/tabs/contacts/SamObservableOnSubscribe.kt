/*
 * Adapts a Kotlin lambda into an RxJava ObservableOnSubscribe, so each subscription hands its
 * emitter to the lambda, which drives the emissions.
 */
package fragments.tabs.contacts

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class SamObservableOnSubscribe(private val function: (ObservableEmitter<Any>) -> Unit) :
	ObservableOnSubscribe<Any> {

	override fun subscribe(p0: ObservableEmitter<Any>) = function.invoke(p0)

}
