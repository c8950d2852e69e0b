/*
 * One consulting row: an optional icon resource and label, plus a fixed type that selects the
 * destination.
 */
package consulting.models

import consulting.enums.ConsultModelType

data class ConsultItem(
    var itemIcon: Int?,
    var itemName: String?,
    val itemType : ConsultModelType
)
