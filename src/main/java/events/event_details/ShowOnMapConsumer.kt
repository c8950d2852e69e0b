/*
 * Passes each JSON response it receives to the ShowOnMapResponseHandler, then prints an empty
 * line.
 */
package events.event_details

import com.google.gson.JsonObject

import io.reactivex.functions.Consumer

internal class ShowOnMapConsumer<T>(
    private val didResponse: ShowOnMapResponseHandler
) : Consumer<JsonObject> {
    override fun accept(response: JsonObject) {
        didResponse(response)
        println()
    }
}
