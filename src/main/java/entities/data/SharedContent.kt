/*
 * Holds shared content as an optional link, image Uri or video Uri.
 */
package entities.data

import android.net.Uri

data class SharedContent(val link: String?, val image: Uri?, val video: Uri?)
