/*
 * Failure and cancel callbacks shared by the crop flow's result interfaces.
 */
package fragments.cropper

interface ICropperBase {
    fun onFail(error: Throwable)
    fun onCancel()
}
