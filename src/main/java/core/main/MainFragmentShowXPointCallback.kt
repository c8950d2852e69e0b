/*
 * Lambda wrapper that runs the given MainFragmentShowXPointAction when invoked.
 */
package core.main

internal class MainFragmentShowXPointCallback(private val callback: MainFragmentShowXPointAction) : () -> Unit {
    override fun invoke() {
        callback()
    }
}
