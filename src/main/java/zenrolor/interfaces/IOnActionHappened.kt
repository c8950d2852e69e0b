package zenrolor.interfaces

import android.os.Bundle

/**
 * Receives an action by name, with its data when there is any.
 */
interface IOnActionHappened {
    fun caught(action: String, data: Bundle?)
}
