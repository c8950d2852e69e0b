/*
 * Adapts a Kotlin function to a Runnable and ignores the function's result.
 */
package zenrolor.activities

internal class RunnableAdapter(private val function: () -> Any?) : Runnable {
    override fun run() {
        function.invoke()
    }
}
