/*
 * Dialog click callback that dismisses the dialog and ignores the button index.
 */
package fragments.profile

import android.content.DialogInterface

internal object StartCallDismiss: Function2<DialogInterface,Int,Unit>{
    override fun invoke(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
