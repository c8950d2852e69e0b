/*
 * Lambda wrapper that runs the given MainFragmentXPointThenEventShowEvent when invoked.
 */
package core.main

internal class MainFragmentXPointThenEventShowEventCallback(
    private val showEvent: MainFragmentXPointThenEventShowEvent
) : () -> Unit {
    override fun invoke() {
        showEvent()
    }
}
