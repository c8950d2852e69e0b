/*
 * Adapts a no-argument Kotlin lambda into a Java Runnable whose run calls it.
 */
package fragments.tabs.contacts

internal class SamRunnable(private val function: () -> Unit) : Runnable {
	override fun run() = function.invoke()
}
