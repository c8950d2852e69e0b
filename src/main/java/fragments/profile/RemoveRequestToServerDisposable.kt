/*
 * RxJava consumer for a Void result that ignores whatever it receives.
 */
package fragments.profile

import io.reactivex.functions.Consumer

internal object RemoveRequestToServerDisposable: Consumer<Void> {
    override fun accept(t: Void?) {
    }
}
