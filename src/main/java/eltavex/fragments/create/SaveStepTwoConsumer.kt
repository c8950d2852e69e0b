/*
 * Handles a successful second-step result by only printing an empty line.
 */
package eltavex.fragments.create

import io.reactivex.functions.Consumer

internal object SaveStepTwoConsumer : Consumer<Void> {
    override fun accept(t: Void?) {
        println()
    }
}
