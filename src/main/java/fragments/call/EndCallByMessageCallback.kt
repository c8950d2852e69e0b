/*
 * Lets a host activity send a prepared message or compose one.
 */
package fragments.call

import android.view.View

interface EndCallByMessageCallback {
    fun sendMessage(view: View?)
    fun composeMessage()
}
