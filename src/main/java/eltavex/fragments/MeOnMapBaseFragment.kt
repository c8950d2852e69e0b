/*
 * Shared base for the eltavex screens, adding back navigation, Gson JSON helpers and an image
 * cropper launcher to PermissionFragment. openCropper hides the action bar and adds a
 * CropperRootFragment over R.id.rootConstraint on the activity back stack. Its listener shows the
 * bar again when the cropper clears the back stack, and passes the cropped Uri to the caller's
 * callback.
 */
package eltavex.fragments

import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import fragments.PermissionFragment
import fragments.cropper.CropperRatio
import fragments.cropper.CropperRootFragment
import fragments.cropper.ICropper
import net.talrolor.calldoctors.R

open class MeOnMapBaseFragment : PermissionFragment() {
    /**
     * Пытаемся скрыть текущий фрагмент
     * pop backstack если в стэке больше 1 фрагмента
     * убираем текущий, если только один
     */
    fun popCurrentFragment() {
        activity?.let {
            if (it.supportFragmentManager.backStackEntryCount > 1) {
                it.supportFragmentManager.popBackStack()
            } else {
                activity?.onBackPressed()
            }
        } ?: activity?.onBackPressed()
    }

    /**
     * Returns true only when the value was added, so callers can detect a missing required field;
     * null or empty values leave the object unchanged.
     */
    fun addRequiredProperty(jsonObject: JsonObject, name: String, property: String?): Boolean {
        if (property!=null && !property.isEmpty()) {
            jsonObject.addProperty(name, property)
            return true
        }
        return false
    }
    /**
     * Uses the same skip rule as addRequiredProperty but does not report the outcome.
     */
    fun addPropertyIfNotEmpty(jsonObject: JsonObject, name: String, property: String?) {
        if (property!=null && !property.isEmpty()) {
            jsonObject.addProperty(name, property)
        }
    }
    fun openCropper(ratio: CropperRatio, onSuccess: (croppedImgUri: Uri) -> Unit) {
        (activity as? AppCompatActivity)?.supportActionBar?.hide()
        val fragment = CropperRootFragment()
        fragment.arguments = Bundle().apply {
            // The ratio travels to the cropper as its integer number under the key_ration
            // argument.
            putInt("key_ration", ratio.number)
        }
        fragment.setCropperListener(object : ICropper {
            override fun clearBackStack() {
                activity?.supportFragmentManager?.popBackStack()
                (activity as? AppCompatActivity)?.supportActionBar?.show()
            }

            override fun onFail(error: Throwable) {
                showMessage(error)
                println()
            }

            override fun onCancel() {
                println()
            }

            override fun onCropSuccess(croppedImgUri: Uri) {
                onSuccess(croppedImgUri)
                println()
            }

            override fun showSettings(msg: String) {
                showSettings(msg, null)
            }

        })
        activity?.supportFragmentManager?.apply {
            // Uses add rather than replace, so the current screen stays beneath the cropper and
            // popping the back stack returns to it.
            beginTransaction().add(R.id.rootConstraint, fragment, "tag_cropper")
                    .addToBackStack(null)
                    .commit()
        }
    }
}
