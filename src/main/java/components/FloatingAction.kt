/*
 * Lists the create actions, each optionally carrying a map of Parcelable extras. Helpers store and
 * read one video Uri under a fixed key in a HashMap, a Bundle or an Intent's extras. The setters
 * change the container they are given and return it, so calls can be chained.
 */
package components

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable

sealed class FloatingAction {
    data class CreateMeOnMap(val data: Map<String, Parcelable>? = null): FloatingAction()
    data class CreateBusiness(val data: Map<String, Parcelable>? = null): FloatingAction()
    data class CreateEvent(val data: Map<String, Parcelable>? = null): FloatingAction()
    data class CreatePoi(val data: Map<String, Parcelable>? = null): FloatingAction()
    data class CreateVirtualStore(val data: Map<String, Parcelable>? = null): FloatingAction()
    data class CreateHelpRequest(val data: Map<String, Parcelable>? = null): FloatingAction()
    data class CreateIncident(val data: Map<String, Parcelable>? = null): FloatingAction()

    companion object {

        fun setExternalVideo(file: Uri, map: HashMap<String, Parcelable>): HashMap<String, Parcelable> {
            map["#external_video_file_uri"] = file
            return map
        }

        /**
         * Uses the same key as the map setter, so any of the getters below can read the value
         * back.
         */
        fun setExternalVideo(file: Uri, bundle: Bundle): Bundle {
            bundle.putParcelable("#external_video_file_uri", file)
            return bundle
        }

        /**
         * Accepts a FloatingAction's data map directly. A missing key or a value that is not a Uri
         * gives null.
         */
        fun getExternalVideo(map: Map<String, Any?>): Uri? {
            return map["#external_video_file_uri"] as? Uri
        }

        /**
         * A null intent or an absent extra gives null.
         */
        fun getExternalVideo(intent: Intent?): Uri? {
            return intent?.getParcelableExtra<Uri>("#external_video_file_uri") as? Uri
        }

        fun getExternalVideo(bundle: Bundle?): Uri? {
            return bundle?.getParcelable<Uri>("#external_video_file_uri") as? Uri
        }
    }
}
