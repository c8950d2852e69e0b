/*
 * Click action that asks the fragment for camera and audio-recording permissions. It hands the
 * outcome to BeginCallPermissionResultHandler, which starts the call.
 */
package eltavex.fragments.profile

import android.content.DialogInterface

import entities.enums.Permissions

class BeginCallAction(
    val fragment: MeOnMapProfileUserFragment
) : (DialogInterface?, Int) -> Unit {
    override fun invoke(di: DialogInterface?, i: Int) {
        fragment.requestPermissions(
            arrayOf(Permissions.CAMERA, Permissions.RECORD_AUDIO),
            BeginCallPermissionResultHandler(this)
        )
    }
}
