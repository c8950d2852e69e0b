/*
 * Receives a successful first-step result and only prints an empty line.
 */
package eltavex.fragments.create

import io.reactivex.functions.Consumer

internal object SaveStepOneConsumer : Consumer<Void> {
    override fun accept(t: Void?) {
        println()
    }
}
