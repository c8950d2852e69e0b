package eltavex.fragments.profile

/**
 * Bundle key under which the Me on Map id is passed.
 */
private const val ARG_MEONMAP = "ARG_MEONMAP_ID"
