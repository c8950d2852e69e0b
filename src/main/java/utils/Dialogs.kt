/*
 * Shows a plan activation prompt on the given activity; a null activity shows nothing, choosing
 * Activate passes that activity to onActivate, and Close just dismisses the dialog.
 */
package utils

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface

object Dialogs {
    fun showActivatePlanDialog(context: Activity?, onActivate: (Activity) -> Unit) {
        context?.let {
            AlertDialog.Builder(it)
                .setTitle("No Plan")
                .setMessage("Please activate/reactivate one of the available plans in order to finish your actions")
                .setPositiveButton("Activate", DialogInterface.OnClickListener { _, _ ->
                    onActivate(it)
                })
                .setNegativeButton("Close", null)
                .create()
                .show()
        }
    }
}
