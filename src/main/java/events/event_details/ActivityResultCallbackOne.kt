package events.event_details

/**
 * Has type () -> Unit, so it fits any parameter expecting a no-argument callback.
 */
val ActivityResultCallbackOne = {
    // Do nothing
}
