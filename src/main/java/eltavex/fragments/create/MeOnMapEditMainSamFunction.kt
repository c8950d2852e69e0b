/*
 * Wraps a one-argument Kotlin function as an RxJava Function, so each input is passed to it and
 * its result returned.
 */
package eltavex.fragments.create

import io.reactivex.functions.Function

internal class MeOnMapEditMainSamFunction(private val function: Function1<Any?, Any>) : Function<Any?, Any> {
    override fun apply(p0: Any): Any {
        return function.invoke(p0)
    }
}
