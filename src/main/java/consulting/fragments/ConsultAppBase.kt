/*
 * Bottom-sheet page listing virtual stores on top of BusinessConsultFragment, overriding only the
 * sheet callbacks and the title. newInstance packs the x type code and the business category into
 * arguments.
 */
package consulting.fragments

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import consulting.enums.ConsultXType
import fragments.bottom.contracts.SupportBottomSheet
import net.talrolor.xmap.R
import utils.putEnum
import zenrolor.enums.BusinessCategory

class ConsultAppBase : BusinessConsultFragment(), SupportBottomSheet {
    /**
     * Nested scrolling is on only while the sheet shows this page, so the list scrolls inside the
     * sheet; the safe calls skip this when no view exists.
     */
    override fun appear() {
        view?.findViewById<RecyclerView?>(R.id.recyclerViewBusiness)?.isNestedScrollingEnabled = true
    }

    override fun leave() {
        view?.findViewById<RecyclerView?>(R.id.recyclerViewBusiness)?.isNestedScrollingEnabled = false
    }

    override fun canFinish() = true

    override fun getTitle() = "Virtual Stores I Consult"

    override fun showDivider() = true

    companion object {
        /* This fragment is practically the same as the business one,
           kept as a separate class for its own title.
         */
        fun newInstance(consultXType: ConsultXType, businessCategory: BusinessCategory) =
            ConsultAppBase().apply {
                arguments = Bundle().apply {
                    // For CONSULT_APP_TYPE the stored code is "2".
                    putString("key_consult_x_type", consultXType.string)
                    putEnum("key_business_category", businessCategory)
                }
            }
    }
}
