/*
 * Reuses the shared advanced-details step for points of interest, hiding the opening hours input
 * and its label after the parent has found its views.
 */
package zenrolor.fragments.create_poi

import android.view.View

import net.talrolor.xmap.R

import zenrolor.fragments.create_xpoint.XPointStepAdvancedFragment

class PoiStepAdvancedFragment : XPointStepAdvancedFragment() {

  override fun findViews(view: View) {
    super.findViews(view)
    view.findViewById<View>(R.id.txt_input_layout_opening_hours)?.visibility = View.GONE
    view.findViewById<View>(R.id.opening_hours_label)?.visibility = View.GONE
  }
}
