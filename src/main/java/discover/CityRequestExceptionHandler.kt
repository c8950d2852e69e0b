/*
 * A failed city lookup is reported to observers by emitting LOAD_CITIES_ERROR on the view model's
 * status subject; the exception itself is discarded and nothing is retried.
 */
package discover

import discover.models.DiscoverStatus
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class CityRequestExceptionHandler(key: CoroutineContext.Key<CoroutineExceptionHandler>, private val model: DiscoverViewModel) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        model.status.onNext(DiscoverStatus.LOAD_CITIES_ERROR)
    }
}
