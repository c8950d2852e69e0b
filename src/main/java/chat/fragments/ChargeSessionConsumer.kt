/*
 * After the charge message is stored, copies the session id to the fragment and calls
 * changeChargeColor(false).
 */
package chat.fragments

import io.reactivex.functions.Consumer

internal class ChargeSessionConsumer(
    private val runnable: StartChargeRunnable,
    private val sessionId: String?
) : Consumer<Long> {
    @Throws(Exception::class)
    override fun accept(aLong: Long?) {
        runnable.fragment.sessionId = sessionId
        runnable.fragment.changeChargeColor(false)
    }
}
