/*
 * Tracks which location-updates notification the service most recently posted.
 */
package eltavex

enum class LocationUpdatesStateNotification {
    NOTIFICATION_NONE,
    NOTIFICATION_UPDATE,
    NOTIFICATION_NO_LOCATION,
    NOTIFICATION_NO_INTERNET
}
