/*
 * Converts the three upload outcomes to a nullable Boolean: true for success, false for fail, and
 * null when the upload did not load.
 */
package zenrolor.enums

enum class VideoUploadStatus {
    SUCCESS,
    FAIL,
    DID_NOT_LOAD;

    companion object {
        fun convertInBoolean(status: VideoUploadStatus) : Boolean? {
            return when (status) {
                SUCCESS -> true
                FAIL -> false
                DID_NOT_LOAD -> null
            }
        }
    }
}
