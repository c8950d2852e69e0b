/*
 * Passes a dialog click, with both arguments unchanged, to the wrapped
 * XPointDetailsBaseBecomeConsultantClick, which sends the consult request.
 */
package zenrolor.fragments.xpoint_details

import android.content.DialogInterface

internal class XPointDetailsBaseBecomeConsultantClickForwarder(private val consult: XPointDetailsBaseBecomeConsultantClick) : Function2<DialogInterface, Int, Unit> {
    override fun invoke(d: DialogInterface, w: Int) {
        consult.invoke(d, w)
    }
}
