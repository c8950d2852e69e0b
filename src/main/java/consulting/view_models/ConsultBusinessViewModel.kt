/*
 * Holds nullable fields for one consulting business entry; bind overwrites id, title, tag line and
 * type together, nulls included.
 */
package consulting.view_models

import androidx.lifecycle.ViewModel

class ConsultBusinessViewModel : ViewModel() {
    var id: String? = null
    var title: String? = null
    var tagLine: String? = null
    var businessType: String? = null

    fun bind(id: String?, title: String?, tagLine: String?, businessType: String?) {
        this.id = id
        this.title = title
        this.tagLine = tagLine
        this.businessType = businessType
    }
}
