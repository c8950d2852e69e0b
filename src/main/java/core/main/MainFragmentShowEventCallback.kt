/*
 * Lambda wrapper that runs the given MainFragmentShowEventAction when invoked.
 */
package core.main

internal class MainFragmentShowEventCallback(private val showEvent: MainFragmentShowEventAction) : () -> Unit {
    override fun invoke() {
        showEvent()
    }
}
