package discover.models

import java.util.UUID

/**
 * Presenter for Discover
 */

data class DiscoverPresenter(
    val payload : Discover?,
    val lowQualityImage :Boolean?
){
    /**
     * A null payload gives a new random id on every call.
     */
    fun getId():String{
        return payload?.id ?: UUID.randomUUID().toString() //if a payload is null, returns a random uuid
    }
}
