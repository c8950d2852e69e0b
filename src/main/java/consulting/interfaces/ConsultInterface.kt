/*
 * Click callback for consulting rows; ConsultContentFragment routes each item by its type.
 */
package consulting.interfaces

import consulting.models.ConsultItem

interface ConsultInterface {
    fun didEventItemConsult(item: ConsultItem)
}
