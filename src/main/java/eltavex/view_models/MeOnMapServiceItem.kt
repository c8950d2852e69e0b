package eltavex.view_models

/**
 * One row of the MeOnMap service list (layout meonmap_service_item): the service name, and the
 * visibility (View.VISIBLE, View.INVISIBLE or View.GONE) of the check mark that marks it chosen.
 */
class MeOnMapServiceItem(val name: String?, val visibility: Int)
