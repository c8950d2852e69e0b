/*
 * Host contract: crop results plus back-stack clearing and settings messages.
 */
package fragments.cropper

interface ICropper : ICropperResult {
    fun clearBackStack()
    fun showSettings(msg: String)
}
