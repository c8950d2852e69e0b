/*
 * Passes each fetched point list unchanged to the wrapped CheckLimitSuccessHandler.
 */
package zenrolor.activities

import entities.data.map.XPoint

internal class CheckLimitSuccessRef(private val handler: CheckLimitSuccessHandler) : (List<XPoint>) -> Unit {
    override fun invoke(pointList: List<XPoint>) = handler.invoke(pointList)
}
