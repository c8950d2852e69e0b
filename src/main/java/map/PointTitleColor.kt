package map

import com.mapbox.mapboxsdk.style.expressions.Expression

/**
 * Colours of the point titles on the map: the title text and the halo drawn around it so the
 * text stays readable over any map background.
 */
enum class PointTitleColor(private val red: Int, private val green: Int, private val blue: Int, private val alpha: Float) {
    TEST_COLOR(33, 33, 33, 1f),
    HALO_COLOR(255, 255, 255, 0.9f);

    fun getColorExpression(): Expression = Expression.rgba(red, green, blue, alpha)
}
