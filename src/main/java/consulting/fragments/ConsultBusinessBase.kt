/*
 * Bottom-sheet page listing consulted businesses on top of BusinessConsultFragment, setting only
 * its title and the sheet callbacks.
 */
package consulting.fragments

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import consulting.enums.ConsultXType
import fragments.bottom.contracts.SupportBottomSheet
import net.talrolor.xmap.R
import utils.putEnum
import zenrolor.enums.BusinessCategory

class ConsultBusinessBase : BusinessConsultFragment(), SupportBottomSheet {
    /**
     * Nested scrolling of the list is turned on while this page shows in the sheet and off in
     * leave; the safe calls skip a missing view.
     */
    override fun appear() {
        view?.findViewById<RecyclerView?>(R.id.recyclerViewBusiness)?.isNestedScrollingEnabled = true
    }

    override fun leave() {
        view?.findViewById<RecyclerView?>(R.id.recyclerViewBusiness)?.isNestedScrollingEnabled = false
    }

    override fun canFinish() = true

    override fun getTitle() = "Businesses I Consult"

    override fun showDivider() = true

    companion object {
        fun newInstance(consultXType: ConsultXType, businessCategory: BusinessCategory) =
            ConsultBusinessBase().apply {
                // Arguments hold the x type as its string code, for example "1" for
                // CONSULT_BUSINESS_TYPE, along with the category stored through putEnum.
                arguments = Bundle().apply {
                    putString("key_consult_x_type", consultXType.string)
                    putEnum("key_business_category", businessCategory)
                }
            }
    }
}
