package chat.fragments

import android.content.DialogInterface

/**
 * Adapts a Kotlin function type to Android's dialog click listener, passing the button index
 * through.
 */
internal class DialogClickListenerAdapter(
    private val function: (DialogInterface, Int) -> Unit
) : DialogInterface.OnClickListener {
    override fun onClick(p0: DialogInterface?, p1: Int) {
        // The dialog is passed on as is, even when null; targets check their own parameters.
        @Suppress("UNCHECKED_CAST")
        (function as (DialogInterface?, Int) -> Unit)(p0, p1)
    }
}
