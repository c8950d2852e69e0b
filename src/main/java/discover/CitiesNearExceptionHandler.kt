/*
 * On a failed nearby-cities coroutine, any pending nearby-cities runnable is removed and then
 * reposted with a 10 second delay, so retries do not stack up on the handler.
 */
package discover

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class CitiesNearExceptionHandler(key: CoroutineContext.Key<CoroutineExceptionHandler>, private val model: DiscoverViewModel) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        model.nearCitiesJobHandler.removeCallbacks(model.nearCitiesJobRunnable)
        model.nearCitiesJobHandler.postDelayed(model.nearCitiesJobRunnable, 10 * 1000L)
    }
}
