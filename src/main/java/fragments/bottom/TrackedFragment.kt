/*
 * Lists one creation marker and seven destruction markers, each naming a bottom-sheet screen.
 */
package fragments.bottom

enum class TrackedFragment {
    FRAGMENT_CREATED,
    SEARCH_DESTROYED,
    X_POINT_DETAILS_DESTROYED,
    EVENT_DETAILS_DESTROYED,
    CLUSTER_DETAILS_DESTROYED,
    ELTAVEX_DESTROYED,
    GEO_FEATURE_DETAILS_DESTROYED,
    HELP_REQUEST_OR_INCIDENT_DETAILS_DESTROYED
}
