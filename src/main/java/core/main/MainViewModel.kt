package core.main

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson

import entities.data.applications.EventDetailsCorrect

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType
import okhttp3.RequestBody

import utils.Repository

class MainViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Requests the event by ID and internally requests the parent x-point.
     *
     * @param id event ID
     * @param onSuccess callback with (event, xPointJson); xPointJson is null if the x-point could not be loaded
     * @param onError callback with Throwable
     */
    fun requestEventWithXPoint(
        id: String,
        onSuccess: (EventDetailsCorrect, String?) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Uncaught exceptions in the coroutine go to onError
        val handler = CoroutineExceptionHandler { _, throwable ->
            onError(throwable)
        }

        // viewModelScope cancels this when the ViewModel is cleared, and a cancelled request calls
        // neither callback.
        viewModelScope.launch(handler) {
            val (event, xPointJson) = requestEventWithXPointStart(id)
            // This runs back on viewModelScope's main dispatcher after withContext returns.
            onSuccess(event, xPointJson)
        }
    }

    /**
     * Loads the event and the JSON of its parent x-point on the IO dispatcher.
     */
    internal suspend fun requestEventWithXPointStart(id: String): Pair<EventDetailsCorrect, String?> =
        withContext(Dispatchers.IO) {
            // The body is {"id":"<id>"}; for example, id 42 gives {"id":"42"}.
            val jsonToRequestEvent = Gson().toJson(mapOf("id" to id))
            val bodyRequestEvent = RequestBody.create(MediaType.parse("application/json"), jsonToRequestEvent)
            val area = Repository.MyArea.instance
            // A failure here leaves withContext and reaches onError, and the x-point is never
            // requested.
            val event: EventDetailsCorrect = area.requestEvent(bodyRequestEvent)

            // prepare x-point json & body
            val jsonToRequestXPoint = Gson().toJson(mapOf("app_id" to event.parentId))
            val bodyRequestXPoint = RequestBody.create(MediaType.parse("application/json"), jsonToRequestXPoint)

            // attempt to get x-point JSON string
            val xPointJson = try {
                // string() reads the whole body into memory. Any Exception from the request or the
                // read gives a null xPointJson instead of failing the event.
                area.requestXPoint(bodyRequestXPoint).string()
            } catch (e: Exception) {
                // a failed x-point request yields null
                null
            }

            return@withContext Pair(event, xPointJson)
        }
}
