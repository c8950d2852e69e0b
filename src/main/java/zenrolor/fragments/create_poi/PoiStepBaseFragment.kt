/*
 * Points the shared base step at the raw list of point-of-interest types.
 */
package zenrolor.fragments.create_poi

import net.talrolor.xmap.R

import zenrolor.fragments.create_xpoint.XPointStepBaseFragment

class PoiStepBaseFragment: XPointStepBaseFragment() {

  override fun getTypeResourceId(): Int? {
    return R.raw.poi_types
  }
}
