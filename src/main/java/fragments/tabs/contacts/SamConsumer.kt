/*
 * Adapts a Kotlin lambda into an RxJava Consumer of Any that forwards each value.
 */
package fragments.tabs.contacts

import io.reactivex.functions.Consumer

internal class SamConsumer(private val function: (Any) -> Unit) : Consumer<Any> {
	override fun accept(value: Any) = function.invoke(value)
}
