/*
 * Passes a dialog click, with both arguments unchanged, to the wrapped
 * XPointDetailsBaseStopConsultingClick, which sends the stop request.
 */
package zenrolor.fragments.xpoint_details

import android.content.DialogInterface

internal class XPointDetailsBaseStopConsultingClickForwarder(private val consult: XPointDetailsBaseStopConsultingClick) : Function2<DialogInterface, Int, Unit> {
    override fun invoke(d: DialogInterface, w: Int) {
        consult.invoke(d, w)
    }
}
