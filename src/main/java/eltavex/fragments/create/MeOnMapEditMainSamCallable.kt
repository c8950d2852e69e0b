/*
 * Wraps a no-argument Kotlin function as a Callable, returning whatever the function returns.
 */
package eltavex.fragments.create

import java.util.concurrent.Callable

internal class MeOnMapEditMainSamCallable(private val function: Function0<Any>) : Callable<Any> {
    override fun call(): Any {
        return function.invoke()
    }
}
