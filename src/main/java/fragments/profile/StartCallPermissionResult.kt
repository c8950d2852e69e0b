package fragments.profile

import entities.data.common.PermissionResult

internal class StartCallPermissionResult(
    private val owner: StartCallPositive
): Function1<PermissionResult, Unit> {
    /**
     * The settings message takes priority over granted; a denial without a message does nothing.
     */
    override fun invoke(it: PermissionResult) {
        // A non-empty settings message means the permission has to be granted from the system settings
        if(!it.showSettingsStr.isNullOrEmpty())
            owner.base.showSettings(it.showSettingsStr!!)
        else if(it.granted)
            owner.base.runCallActivity()
    }
}
