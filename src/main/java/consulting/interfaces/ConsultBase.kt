/*
 * Callback that receives a chosen XPointMinimDetails through didConsult.
 */
package consulting.interfaces

import zenrolor.models.XPointMinimDetails

interface ConsultBase {
    fun didConsult(item: XPointMinimDetails)
}
