/*
 * Enumerates whether no point, one point or several points are selected.
 */
package map

enum class SelectedMode {
    NONE,
    SINGLE_POINT,
    MULTIPLE_POINTS
}
