/*
 * Positive-button action that forwards the click to the wrapped StartCallAddFunds action.
 */
package chat.fragments

import android.content.DialogInterface

internal class StartCallOnPositive(
    private val onPositive: StartCallAddFunds
) : (DialogInterface, Int) -> Unit {
    override fun invoke(p1: DialogInterface, p2: Int) {
        onPositive.invoke(p1, p2)
    }
}
