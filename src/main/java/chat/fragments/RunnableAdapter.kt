/*
 * Wraps a no-argument Kotlin function so it can be used as a Runnable.
 */
package chat.fragments

internal class RunnableAdapter(
    private val function: () -> Unit
) : Runnable {
    override fun run() {
        function()
    }
}
