/*
 * Forwards a click on a view to the fragment, together with the map feature given at construction.
 */
package fragments

import android.view.View
import entities.data.map.CustomFeature

internal class LocationClickListener(
    private val fragment: DisplayLocationFragment,
    private val customFeature: CustomFeature
) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.didClickLocationOnMap(customFeature)
    }
}
