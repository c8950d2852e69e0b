/*
 * Dismisses the dialog, which may be null, then asks the profile fragment for camera and
 * microphone permissions. StartCallPermissionResult receives the outcome and either shows settings
 * or runs the call activity.
 */
package fragments.profile

import android.content.DialogInterface

import entities.enums.Permissions

internal class StartCallPositive(
    val base: ProfileContactBase
): Function2<DialogInterface?, Int, Unit> {
    override fun invoke(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        // A call needs both camera and microphone access
        base.requestPermissions(arrayOf(Permissions.CAMERA,
            Permissions.RECORD_AUDIO),
            StartCallPermissionResult(this))
    }
}
