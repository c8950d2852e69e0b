/*
 * Shows a bottom-sheet page listing four consulting entries in a vertical RecyclerView with
 * dividers. Tapping an entry reaches consultingImpl through ConsultAdapter, and it pushes the
 * matching child page onto the parent BottomSheetController. appear and leave turn nested
 * scrolling on and off as the sheet shows or hides this page. onSaveInstanceState stores that flag
 * and onCreateView restores it.
 */
package consulting.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import consulting.adapters.ConsultAdapter
import consulting.enums.ConsultModelType
import consulting.enums.ConsultXType
import consulting.interfaces.ConsultInterface
import consulting.models.ConsultItem

import fragments.BaseFragment
import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.SupportBottomSheet

import net.talrolor.xmap.R

import zenrolor.enums.BusinessCategory

class ConsultContentFragment : BaseFragment(), SupportBottomSheet {
    /**
     * Must run only while the view exists, because view!! throws otherwise; the same holds for
     * leave.
     */
    override fun appear() {
        view!!.findViewById<RecyclerView?>(R.id.recycler_view)?.isNestedScrollingEnabled = true
    }

    override fun leave() {
        view!!.findViewById<RecyclerView?>(R.id.recycler_view)?.isNestedScrollingEnabled = false
    }

    override fun canFinish(): Boolean {
        return true
    }

    override fun caught(action: String, data: Bundle?) {}

    override fun showDivider(): Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.consult_content_fragment, container, false)

        // On a fresh start the layout's own nested-scrolling setting is kept; after recreation the
        // saved flag is applied, falling back to true if the key is absent.
        savedInstanceState ?: return view

        view.findViewById<RecyclerView>(net.talrolor.calldoctors.R.id.recycler_view).isNestedScrollingEnabled = savedInstanceState.getBoolean("isNestedScrollingEnabled", true)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.setTitle(R.string.consulting_title)

        // A detached fragment has no context, so the list is not built at all.
        val context = context ?: return

        view.findViewById<RecyclerView?>(R.id.recycler_view)?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }


        // The adapter gets consultingImpl as its click callback. This works here because that
        // property is set while the fragment is constructed, before onViewCreated runs.
        ConsultAdapter(consultingImpl).apply {
            view.findViewById<RecyclerView>(R.id.recycler_view).adapter = this
            DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
                // The custom divider is applied only if the drawable resolves; otherwise
                // DividerItemDecoration keeps its default divider.
                ContextCompat.getDrawable(context, R.drawable.insets_recycler_divider)
                    ?.let { setDrawable(it) }

                view.findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(this)
            }
            // List order is display order. Each item's ConsultModelType later picks its
            // destination in didEventItemConsult.
            updateData(
                listOf(
                    ConsultItem(R.drawable.ic_consult_business,resources.getString(R.string.consulting_businesses),ConsultModelType.CONSULT_BUSINESSES_TYPE),
                    ConsultItem(R.drawable.ic_consult_app,resources.getString(R.string.consulting_virtual_store),ConsultModelType.CONSULT_APPS_TYPE),
                    ConsultItem(R.drawable.ic_consult_poi, resources.getString(R.string.consulting_poi),ConsultModelType.CONSULT_POI_TYPE),
                    ConsultItem(R.drawable.ic_balance, resources.getString(R.string.consulting_balance),ConsultModelType.CONSULT_BALANCE)
                )
            )
        }


    }

    private val consultingImpl = object : ConsultInterface {
        override fun didEventItemConsult(item: ConsultItem) {
            // Each type maps to one page and one BusinessCategory, for example CONSULT_POI_TYPE
            // opens ConsultPoiBase with BUSINESS_POI_TYPE. Any other type is ignored.
            when (item.itemType) {
                ConsultModelType.CONSULT_BUSINESSES_TYPE -> {
                    pushFragment(
                        ConsultBusinessBase.newInstance(
                            ConsultXType.CONSULT_BUSINESS_TYPE,
                            BusinessCategory.BUSINESS_DEFAULT_TYPE
                        )
                    )
                }
                ConsultModelType.CONSULT_APPS_TYPE -> {
                    pushFragment(
                        ConsultAppBase.newInstance(
                            ConsultXType.CONSULT_APP_TYPE,
                            BusinessCategory.BUSINESS_APP_TYPE
                        )
                    )
                }
                ConsultModelType.CONSULT_POI_TYPE -> {
                    pushFragment(
                        ConsultPoiBase.newInstance(
                            ConsultXType.CONSULT_POI_TYPE,
                            BusinessCategory.BUSINESS_POI_TYPE
                        )
                    )
                }
                ConsultModelType.CONSULT_BALANCE -> {
                    pushFragment(
                        ConsultBalanceFragment.newInstance()
                    )
                }
                else -> {}
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        view?.findViewById<RecyclerView?>(R.id.recycler_view)?.apply {
            // The key must match the one read in onCreateView, or the flag falls back to true.
            outState.putBoolean("isNestedScrollingEnabled", isNestedScrollingEnabled)
        }
    }

    /**
     * When the parent fragment is missing or is not a BottomSheetController, the push does
     * nothing.
     */
    private fun pushFragment(fragment: SupportBottomSheet) {
        (parentFragment as? BottomSheetController)?.showFragment(fragment)
    }

    /**
     * The sheet title is a fixed string, separate from the activity title set from resources in
     * onViewCreated.
     */
    override fun getTitle(): String? = "Consulting"
}
