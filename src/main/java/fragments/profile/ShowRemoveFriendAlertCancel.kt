/*
 * Dialog click listener that only dismisses the dialog and ignores the button index.
 */
package fragments.profile

import android.content.DialogInterface

internal object ShowRemoveFriendAlertCancel: DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        di?.dismiss()
    }
}
