package zenrolor.interfaces

import android.os.Bundle

interface IOnActionHappened {
    fun caught(action: String, data: Bundle?)
}
