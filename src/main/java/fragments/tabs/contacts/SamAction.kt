/*
 * Adapts a no-argument Kotlin lambda into an RxJava Action whose run calls it.
 */
package fragments.tabs.contacts

import io.reactivex.functions.Action

internal class SamAction(private val function: () -> Unit) : Action {
	override fun run() = function.invoke()
}
