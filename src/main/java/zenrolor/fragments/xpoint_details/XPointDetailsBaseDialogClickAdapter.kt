/*
 * Adapts a Kotlin function to DialogInterface.OnClickListener.
 */
package zenrolor.fragments.xpoint_details

import android.content.DialogInterface

internal class XPointDetailsBaseDialogClickAdapter(private val function: (DialogInterface, Int) -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // A null dialog throws NullPointerException here.
        function(dialog!!, which)
    }
}
