/*
 * The result of a permission check. Only justGranted can be changed after construction.
 */
package entities.data.common

data class PermissionResult(
    val granted: Boolean,
    var justGranted: Boolean,
    val showSettingsStr: String? = null,
)
