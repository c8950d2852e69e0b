/*
 * Four edit steps chosen from the edit menu, plus NONE.
 */
package eltavex.fragments.create

enum class MeOnMapCreateState {
    ELTAVEX_ONE, ELTAVEX_TWO, ELTAVEX_THREE, ELTAVEX_FOUR, ELTAVEX_NONE
}
