/*
 * Adapts a Kotlin no-argument lambda into an RxJava Action that calls it on run.
 */
package map

import io.reactivex.functions.Action

internal class ActionFromFunction(private val function: () -> Unit): Action {
    override fun run() {
        function()
    }
}
