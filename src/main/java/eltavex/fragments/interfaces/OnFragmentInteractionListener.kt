package eltavex.fragments.interfaces

/**
 * Interface about back interaction from activities
 */

interface OnFragmentInteractionListener {
    /**
     * Called by the activity on back press; the Boolean goes back to it.
     */
    fun onActivityBackPress(): Boolean
}
