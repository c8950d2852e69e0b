/*
 * When the cities coroutine fails, the exception is dropped and the view model's cities runnable
 * is reposted on its handler to retry after 20 seconds.
 */
package discover

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class CitiesJobExceptionHandler(key: CoroutineContext.Key<CoroutineExceptionHandler>, private val model: DiscoverViewModel) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        model.citiesJobHandler.postDelayed(model.citiesJobRunnable, 20 * 1000L)
    }
}
