/*
 * Reports whether every given permission is granted, checking each one against MyArea.myArea.
 */
package utils

import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import core.MyArea

import entities.enums.Permissions

object PermissionsUtil {

    fun isPermissionGranted(vararg permissions: Permissions): Boolean {
        val myArea = MyArea.myArea
        // all returns true when no permissions are passed.
        return permissions.all { ContextCompat.checkSelfPermission(myArea, it.manifestStr) == PackageManager.PERMISSION_GRANTED }
    }
}
