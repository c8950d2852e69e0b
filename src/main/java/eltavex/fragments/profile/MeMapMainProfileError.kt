/*
 * Names the action that last failed its connectivity check, so the dialog can choose a matching
 * message.
 */
package eltavex.fragments.profile

enum class MeMapMainProfileError {
    ELTAVEX_ERROR_DEFAULT,
    ELTAVEX_ERROR_VISIBLE_ON_MAP,
    ELTAVEX_ERROR_SEND_LOCATION_UPDATE,
    ELTAVEX_ERROR_STATUS
}
