package discover.models

/**
 * Discover status: loading, cities error, cities empty, cities success, welcome
 */
enum class DiscoverStatus{
    /**
     * Reordering these constants changes their ordinal values.
     */
    LOADING,
    LOAD_CITIES_ERROR,
    LOAD_CITIES_EMPTY,
    LOAD_CITIES_SUCCESS,
    WELCOME
}
