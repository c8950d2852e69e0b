/*
 * Wraps a one-argument Kotlin function as an RxJava Consumer; the function's return value is
 * discarded.
 */
package eltavex.fragments.create

import io.reactivex.functions.Consumer

internal class MeOnMapEditMainSamConsumer(private val function: Function1<Any?, Any>) : Consumer<Any> {
    override fun accept(data: Any?) {
        function.invoke(data)
    }
}
