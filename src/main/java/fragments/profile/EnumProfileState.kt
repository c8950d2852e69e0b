/*
 * Declares eight profile states, UNSPECIFIED through NON_AUTHORIZE, as a plain enum with no extra
 * data.
 */
package fragments.profile

enum class EnumProfileState {
    UNSPECIFIED, NONE, CONTACT, INVITED, FAVOURITE, PENDING, DELETE, NON_AUTHORIZE
}
