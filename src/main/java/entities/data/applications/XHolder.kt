package entities.data.applications

import entities.data.map.XPoint

/**
 * One row of a points list: the primary line (title), the secondary line (text), the icon
 * resource and the point it stands for.
 */
data class XHolder(
    val primary: String?,
    var secondary: String?,
    val iconId: Int,
    var xPoint: XPoint
) {
    val title: String?
        get() = primary

    var text: String?
        get() = secondary
        set(value) {
            secondary = value
        }
}
