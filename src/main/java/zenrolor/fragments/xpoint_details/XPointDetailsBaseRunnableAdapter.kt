/*
 * Runs a lambda as a Runnable, discarding whatever it returns.
 */
package zenrolor.fragments.xpoint_details

internal class XPointDetailsBaseRunnableAdapter(private val function: () -> Any?) : Runnable {
    override fun run() {
        function()
    }
}
