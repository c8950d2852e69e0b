/*
 * Declares completion, failure and per-item callbacks for a video upload.
 */
package zenrolor.interfaces

interface UploadVideoListener{
    fun onCompleteUploadVideo()
    fun onFailUploadVideo(error: Throwable)
    fun onNextUploadVideo(any: Any)
}
