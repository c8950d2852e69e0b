/*
 * Stateless click listener that dismisses the dialog whose button was pressed.
 */
package zenrolor.fragments.xpoint_details

import android.content.DialogInterface

internal object XPointDetailsBaseDismissOnClick : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) = dialogInterface.dismiss()
}
