/*
 * RxJava consumer for an Int update result that discards the value.
 */
package fragments.profile

import io.reactivex.functions.Consumer

internal object UpdateContactDisposable: Consumer<Int> {
    override fun accept(t: Int?) {
    }
}
