/*
 * Forwards a dialog click, with a possibly null dialog, to the wrapped StartCallBeginCall action.
 */
package chat.fragments

import android.content.DialogInterface

internal class StartCallOnBeginCall(
    private val beginCall: StartCallBeginCall
) : (DialogInterface?, Int) -> Unit {
    override fun invoke(p1: DialogInterface?, p2: Int) {
        beginCall.invoke(p1, p2)
    }
}
