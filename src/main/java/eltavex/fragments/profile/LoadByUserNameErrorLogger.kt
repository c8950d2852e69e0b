/*
 * Error consumer that only prints the Throwable, null included, to standard output.
 */
package eltavex.fragments.profile

import io.reactivex.functions.Consumer

object LoadByUserNameErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        println(t)
    }
}
