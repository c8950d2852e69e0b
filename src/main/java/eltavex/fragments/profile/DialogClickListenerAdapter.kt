/*
 * Lets a Kotlin function of dialog and button index act as an Android
 * DialogInterface.OnClickListener, passing both arguments through unchanged.
 */
package eltavex.fragments.profile

import android.content.DialogInterface

class DialogClickListenerAdapter(
    private val function: (dialog: DialogInterface, i: Int) -> Unit
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        function.invoke(dialog, which)
    }
}
