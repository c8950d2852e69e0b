/*
 * Negative-button action that delegates to StartCallDismiss, so it only dismisses.
 */
package chat.fragments

import android.content.DialogInterface

internal object StartCallOnNegative : (DialogInterface, Int) -> Unit {
    override fun invoke(p1: DialogInterface, p2: Int) {
        StartCallDismiss.invoke(p1, p2)
    }
}
