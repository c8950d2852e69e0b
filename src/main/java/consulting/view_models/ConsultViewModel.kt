/*
 * Holds an item's Int icon and its name; bind replaces both together, nulls included.
 */
package consulting.view_models

import androidx.lifecycle.ViewModel

class ConsultViewModel : ViewModel() {
    var itemIcon: Int? = null
    var itemName: String? = null

    fun bind(itemIcon: Int?, itemName: String?) {
        this.itemIcon = itemIcon
        this.itemName = itemName
    }
}
