/*
 * Options-screen callbacks: a picked image Uri, or a settings message.
 */
package fragments.cropper

import android.net.Uri

interface IOptionsResult : ICropperBase {
    fun onSelectedImage(uri: Uri)
    fun showSettings(msg: String)
}
