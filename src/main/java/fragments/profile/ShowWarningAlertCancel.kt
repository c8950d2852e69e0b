/*
 * Shared click handler that closes its dialog whichever button fired it.
 */
package fragments.profile

import android.content.DialogInterface

internal object ShowWarningAlertCancel: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
