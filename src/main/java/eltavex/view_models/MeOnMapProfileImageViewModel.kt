/*
 * Stores one nullable image address; bind and setImageUrl both simply replace it without notifying
 * anyone.
 */
package eltavex.view_models

import androidx.lifecycle.ViewModel

class MeOnMapProfileImageViewModel : ViewModel() {
    private var imageUrl: String? = null

    fun getImageUrl() = imageUrl

    fun setImageUrl(imageUrl: String?) {
        this.imageUrl = imageUrl
    }

    fun bind(imageUrl: String?) {
        this.imageUrl = imageUrl
    }
}
