/*
 * Describes one map point: its id, coordinates, category and a beaming count.
 */
package map

data class BeamingPoint(
    val id: String,
    val lat: Double,
    val lon: Double,
    val type: BeamingEnum,
    val beamingCount: Int,
)
