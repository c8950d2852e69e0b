/*
 * Callbacks a host implements to receive media results, cancellation, settings prompts and
 * failures; several have empty default bodies.
 */
package media.fragments

import android.net.Uri

import kotlin.Pair

interface MediaListener {
    fun clearFragmentManager()

    fun onCancelMediaFragment() {}

    fun showSettings(msg: String)

    fun onPhotoWorkSuccess(pathAndUri: Pair<String, Uri>) {}

    fun onVideoWorkSuccess(path: String) {}

    fun onGalleryWorkSuccess(uri: Uri) {}

    fun onMediaWorkFail(msg: String)
}
