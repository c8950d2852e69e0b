/*
 * Holds the state of a post being created or edited across configuration changes. Text fields are
 * LiveData for observers, and editing flags and local cover and video paths are plain properties.
 */
package posts

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class NewPostVM: ViewModel(){
    var copy = false
    val id = MutableLiveData<String>()
    var type =  MutableLiveData<String>()
    val title = MutableLiveData<String>()
    val description = MutableLiveData<String>()
    val city = MutableLiveData<String>()
    val cityForUrl = MutableLiveData<String>()
    var coverBase64: String? = null
    var coverHasChanged = false
    var isEditing = false
    var wasEdited = false
    var coverIsEmpty = true
    var videoCoverIsEmpty = true
    var localCoverPath: String? = null
    var localVideoCoverPath: String? = null
    var localVideoUri: Uri? = null
}
