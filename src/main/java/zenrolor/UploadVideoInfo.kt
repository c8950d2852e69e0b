/*
 * Holds the point id and the video source, as either a uri or a path.
 */
package zenrolor

import android.net.Uri

class UploadVideoInfo (
    var xPointId: String?,
    val videoUri: Uri?,
    val videoPath: String?
) {
}
