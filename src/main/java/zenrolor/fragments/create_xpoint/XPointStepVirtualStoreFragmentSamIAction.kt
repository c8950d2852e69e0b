/*
 * Adapts a no-argument Kotlin function to an RxJava Action.
 */
package zenrolor.fragments.create_xpoint

import io.reactivex.functions.Action

class XPointStepVirtualStoreFragmentSamIAction<T>(private val function: (() -> Unit)) : Action {
    override fun run() {
        function()
    }
}
