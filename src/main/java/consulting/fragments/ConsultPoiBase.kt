/*
 * Builds the POI variant of BusinessConsultFragment as a bottom-sheet page. newInstance packs its
 * consult type and business category into the arguments. appear and leave toggle nested scrolling
 * on the recyclerViewBusiness list.
 */
package consulting.fragments

import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import consulting.enums.ConsultXType

import fragments.bottom.contracts.SupportBottomSheet

import net.talrolor.xmap.R

import utils.putEnum

import zenrolor.enums.BusinessCategory

class ConsultPoiBase: BusinessConsultFragment(), SupportBottomSheet {

    /**
     * view!! throws if called without a view, so this runs only while the page is shown.
     */
    override fun appear() {
        view!!.findViewById<RecyclerView?>(R.id.recyclerViewBusiness)?.apply {
            isNestedScrollingEnabled = true
        }
    }

    override fun leave() {
        view!!.findViewById<RecyclerView?>(R.id.recyclerViewBusiness)?.apply {
            isNestedScrollingEnabled = false
        }
    }

    companion object {
        /**
         * The type is stored as its string field and the category through putEnum, under keys that
         * readers must match exactly.
         */
        fun newInstance(consultXType: ConsultXType, businessCategory: BusinessCategory) = ConsultPoiBase().apply {
            arguments = Bundle().apply {
                putString("key_consult_x_type", consultXType.string)
                putEnum("key_business_category", businessCategory)
            }
        }
    }

    override fun showDivider(): Boolean = true

    override fun canFinish(): Boolean {
        return true
    }

    override fun getTitle(): String? = "POI I Consult"

}
