/*
 * Reuses the parent advanced step, then hides the opening-hours input and its label once the
 * parent has looked up its views.
 */
package zenrolor.fragments.create_app

import android.view.View
import net.talrolor.xmap.R
import zenrolor.fragments.create_xpoint.XPointStepAdvancedFragment

class AppStepAdvancedFragment : XPointStepAdvancedFragment() {

    override fun findViews(view: View) {
        super.findViews(view)
        view.findViewById<View?>(R.id.txt_input_layout_opening_hours)?.visibility = View.GONE
        view.findViewById<View?>(R.id.opening_hours_label)?.visibility = View.GONE
    }
}
