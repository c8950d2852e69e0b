package zenrolor.interfaces

import android.os.Bundle

/**
 * data is non-null, so a caller with no payload must pass an empty Bundle.
 */
interface IOnActionHappened {
    fun caught(action: String, data: Bundle)
}
