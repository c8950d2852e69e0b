/*
 * Lambda wrapper that runs the given MainFragmentXPointThenEventAction when invoked.
 */
package core.main

internal class MainFragmentXPointThenEventCallback(private val callback: MainFragmentXPointThenEventAction) : () -> Unit {
    override fun invoke() {
        callback()
    }
}
