package eltavex.fragments.interfaces

/**
 * Interface for communication by backpress from an activity
 */

interface MeOnMapCommunicationBack {
    /**
     * Implementers react here when the hosting activity forwards a back press.
     */
    fun didBackPressFromActivity()
}
