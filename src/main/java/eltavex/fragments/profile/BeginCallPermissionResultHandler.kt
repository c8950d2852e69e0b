/*
 * Decides what happens after BeginCallAction's camera and audio permission request.
 */
package eltavex.fragments.profile

import entities.data.common.PermissionResult

class BeginCallPermissionResultHandler(
    private val beginCall: BeginCallAction
) : (PermissionResult) -> Unit {
    override fun invoke(permissionResult: PermissionResult) {
        // A non-empty settings message takes priority: the fragment shows it and no call starts,
        // even if granted is also set.
        if (!permissionResult.showSettingsStr.isNullOrEmpty()) {
            beginCall.fragment.showSettings(permissionResult.showSettingsStr ?: "")
            return
        }

        if (permissionResult.granted) {
            beginCall.fragment.runCallActivity()
        }
    }
}
