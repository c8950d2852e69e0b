/*
 * Wraps runtime permission requests for subclasses behind a callback that receives a
 * PermissionResult. requestPermissions answers at once when every permission is already held.
 * Otherwise it stores the callback and a copy of the requested permissions and asks the system.
 * The system's reply arrives in onRequestPermissionsResult, which reads that stored state to build
 * the result and to name a refused permission.
 */
package fragments

import android.content.pm.PackageManager
import android.util.Log

import androidx.core.content.ContextCompat

import constants.Constants

import entities.data.common.PermissionResult
import entities.enums.Permissions

abstract class PermissionFragment : BaseFragment() {


	private var permissionGranted: ((PermissionResult)->Unit)? = null
	private val requestPermission = 9712
	private var permissions: Array<Permissions>? = null

	private val className: String = PermissionFragment::class.java.simpleName

	/**
	 * Returns false when there is no context, and true for an empty argument list once a context
	 * exists.
	 */
	fun isPermissionGranted(vararg permissions: Permissions):Boolean = context?.let {
		ctx -> run {
			for (k in permissions) {
				if (
					ContextCompat.checkSelfPermission(
						ctx, k.manifestStr
					) != PackageManager.PERMISSION_GRANTED
				) return false
			}
			return true
		}

	} == true


	private val requestPermissionRationale = 5389

	fun requestPermissions(
		permissions: Array<Permissions>,
		permissionCallback: (PermissionResult) -> Unit
	) {

		// With no context nothing is requested and the callback is never called.
		context?.let { ctx ->
			var allGranted = true

			for (p in permissions) {
				if (ContextCompat.checkSelfPermission(ctx, p.manifestStr) != PackageManager.PERMISSION_GRANTED
				) {
					allGranted = false
					break
				}
			}

			if (allGranted) {
				permissionCallback(PermissionResult(true, false))
				return

			} else {
				this.permissionGranted = permissionCallback
				this.permissions = permissions.copyOf()

				requestPermissions(permissions.map { it.manifestStr }.toTypedArray(), requestPermission)
			}
		}
	}

	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<out String>,
		grantResults: IntArray
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)

		when (requestCode) {
			requestPermission -> {
				// Results are matched to the stored permissions by index, so a reply of a
				// different length is ignored.
				if(this.permissions == null || grantResults.size != this.permissions!!.size){
					return
				}
				run loop@ {
					grantResults.forEachIndexed { index, i ->
						val showRationale = shouldShowRequestPermissionRationale(permissions[index])
						// A denial whose rationale should not be shown ends the request with a
						// failure that names that permission, while denials that still allow a
						// rationale fall through.
						if (i != PackageManager.PERMISSION_GRANTED && ! showRationale) {
							permissionGranted?.invoke(
								PermissionResult(
									false,
									false,
									"${getPermissionStr(index)} permission is not granted"
								)
							)
							return  // leaves onRequestPermissionsResult
						}
					}
				}
				val showRationale = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
				permissionGranted?.invoke(PermissionResult(showRationale, true))
			}

		}
		this.permissions = null
		this.permissionGranted = null
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
	}

	private fun getPermissionStr(index: Int): String{
		try {
			return this.permissions?.get(index)?.humanStr ?: ""
		} catch (e: Exception) {
			Log.e(Constants.GLOBAL_TAG, "$className.getPermissionStr, ${e.localizedMessage}")
		}

		return ""
	}
}
