/*
 * Adds the cropped image's Uri as the success callback to ICropperBase.
 */
package fragments.cropper

import android.net.Uri

interface ICropperResult : ICropperBase {
    fun onCropSuccess(croppedImgUri: Uri)
}
