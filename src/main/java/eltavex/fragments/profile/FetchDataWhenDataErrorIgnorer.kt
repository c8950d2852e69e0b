/*
 * Error consumer whose accept does nothing, so a failed fetch is dropped silently.
 */
package eltavex.fragments.profile

import io.reactivex.functions.Consumer

object FetchDataWhenDataErrorIgnorer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
    }
}
