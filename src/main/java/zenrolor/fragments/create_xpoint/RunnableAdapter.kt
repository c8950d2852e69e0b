/*
 * Wraps a no-argument Kotlin lambda as a Runnable.
 */
package zenrolor.fragments.create_xpoint

internal class RunnableAdapter(private val function: () -> Unit) : Runnable {
    override fun run() {
        function.invoke()
    }

}
