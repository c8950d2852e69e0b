/*
 * Gives the app one shared publish/subscribe channel: post pushes any object to a single subject,
 * and subscribe<T> returns only events of type T.
 */
package core.events

import entities.data.reseller.ResellerData
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class EventBus {
    companion object {
        /**
         * As a PublishSubject, it delivers only the events posted after a subscriber joins.
         */
        val publisher: PublishSubject<Any> = PublishSubject.create()

        inline fun <reified T> subscribe(): Observable<T> = publisher.filter { it is T }.map { it as T }
        fun post(event: Any) = publisher.onNext(event)
    }

    data class ResellerUpdate(val reseller: ResellerData)
    data class UpdateMyData(val update: Boolean = true)
}
