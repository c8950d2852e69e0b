package entities.data.applications

import entities.data.map.XPoint

/**
 * One row of a points list: the primary line (title), the secondary line (text), the icon
 * resource and the point it stands for.
 */
data class XHolder(
    val primary: String?,
    val secondary: String?,
    val iconId: Int,
    val xPoint: XPoint
) {
    val title: String?
        get() = primary

    val text: String?
        get() = secondary
}
