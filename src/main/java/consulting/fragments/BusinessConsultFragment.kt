/*
 * Shows a searchable list of consults of one type (business, app or point) and lets the user open
 * one or start creating a new one. The arguments picked up in onCreateView choose the type and the
 * creation category. initUI wires the list and search field, and initObserve subscribes to the
 * repository's list, error and page streams. onStart then starts paging from the record saved in
 * Preference. Each matching page result may be saved back to Preference and, while hasmoreitems is
 * set, requests the next page. State changes pass through onEventCreate into modelState, whose
 * observer switches the list, the empty text and the error message.
 */
package consulting.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.mapbox.mapboxsdk.geometry.LatLng

import consulting.adapters.ConsultBusinessAdapter
import consulting.enums.ConsultXType
import consulting.interfaces.ConsultBase
import consulting.models.XPointConsult
import consulting.repository.XBusinessConsultRepository
import consulting.repository.models.XBusinessAboutPage

import fragments.BaseFragment
import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.SupportBottomSheet

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import java.net.UnknownHostException
import java.text.ParseException
import java.util.Comparator

import kotlinx.android.synthetic.main.consult_business_fragment.*
import kotlinx.android.synthetic.main.consult_business_fragment.view.*

import net.talrolor.xmap.R

import utils.Preference
import utils.RxHelper
import utils.putEnum

import zenrolor.activities.CreateAppActivity
import zenrolor.activities.CreateBusinessActivity
import zenrolor.activities.CreatePoiActivity
import zenrolor.enums.BusinessCategory
import zenrolor.enums.BusinessRelation
import zenrolor.fragments.xpoint_details.XPointDetailsBottomFragment
import zenrolor.models.XPointMinimDetails

/**
 * Implements TextWatcher and OnEditorActionListener itself, so initUI can register the search
 * field with this.
 */
abstract class BusinessConsultFragment : BaseFragment(),
    SupportBottomSheet,
    TextView.OnEditorActionListener,
    TextWatcher
{

    override fun getTitle(): String? = null

    override fun canFinish(): Boolean =  true

    // Nested scrolling is on only while the fragment is shown; the flag also survives recreation
    // through onSaveInstanceState and onCreateView.
    override fun appear() {
        recyclerViewBusiness?.isNestedScrollingEnabled = true
    }

    override fun leave() {
        recyclerViewBusiness?.isNestedScrollingEnabled = false
    }

    // Both actions carry the consult id under "id" and ask the repository to delete it; a missing
    // bundle or id does nothing.
    override fun caught(action: String, data: Bundle?) {
        when(action) {
            "action_on_x_point_deleted",
            "action_on_x_point_stop_consulting" -> {
                data?.getString("id")?.apply { onRemoveOrStopConsulting(this) }
            }
        }
    }

    companion object {
        const val keyConsultXType = "key_consult_x_type"
        const val keyBusinessCategory = "key_business_category"
    }

    // region PRIVATE
    private var modelState: MutableLiveData<BusinessConsultState> = MutableLiveData()
    // Throwable attached to the latest state change; didConsultError reads it to pick the message,
    // so it must be set before an ERROR state is delivered.
    private var error: Throwable? = null
    // Cleared in onDestroyView, so every subscription made for a view ends with that view, and
    // disposed for good in onDestroy.
    private var disposables = CompositeDisposable()

    // endregion

    // region INTERNAL
    private lateinit var consultRepository: XBusinessConsultRepository
    private var adapter: ConsultBusinessAdapter? = null
    private var consultXType = ConsultXType.CONSULT_BUSINESS_TYPE
    private var businessCategory = BusinessCategory.BUSINESS_DEFAULT_TYPE

    // endregion

    // region Public override methods

    override fun onCreateView(
        inflater: LayoutInflater,
        rootContainer: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        arguments?.let {
            // Matches the type by its string; a missing key is read as "1", and no match falls
            // back to the business type.
            consultXType = ConsultXType.values().
                firstOrNull { t -> t.string == (it.getString(keyConsultXType) ?: "1") } ?:
                ConsultXType.CONSULT_BUSINESS_TYPE
            businessCategory = BusinessCategory.BUSINESS_DEFAULT_TYPE
            // Bundle.getInt returns 0 for a missing key, so an absent argument selects
            // values()[0]; a negative value keeps the default, and any other value must be a valid
            // ordinal.
            it.getInt(keyBusinessCategory).takeIf { type -> type >= 0 }?.apply {
                businessCategory = BusinessCategory.values()[this]
            }
        }
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.consult_business_fragment, rootContainer, false).apply {
            // Restores the flag written by onSaveInstanceState, defaulting to enabled.
            savedInstanceState?.also {
                recyclerViewBusiness.isNestedScrollingEnabled =
                    it.getBoolean("isNestedScrollingEnabled", true)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created here because onAttach runs before onCreateView, so the lateinit is set before
        // initObserve and onStart use it.
        consultRepository = XBusinessConsultRepository.createConsultRepository(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Empty-state text per consult type; the when covers all three types.
        none_businesses.setText(
            when(consultXType) {
                ConsultXType.CONSULT_BUSINESS_TYPE -> R.string.consulting_no_business
                ConsultXType.CONSULT_APP_TYPE -> R.string.consulting_no_virtual_stores
                ConsultXType.CONSULT_POI_TYPE -> R.string.consulting_no_points
            }
        )
        // initUI must run before initObserve, because list emissions call adapter.updateData; the
        // initial NONE state is set after the observer is registered.
        initUI()
        initObserve()
        modelState.value = BusinessConsultState.BUSINESS_CONSULT_NONE
    }

    override fun onStart() {
        super.onStart()
        activity?.also {
            // Resumes from the saved page record: a record with pagesize 25 and pagenumber 3 calls
            // loadDataSource(25, 3), while no record uses the defaults 25 and 1.
            findBusinessAboutPage(it, consultXType.string).also { page ->
                if (page != null)
                    loadDataSource(page.pagesize, page.pagenumber)
                else
                    loadDataSource()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The view may already be gone when state is saved, so the flag is written only if the
        // list exists.
        recyclerViewBusiness?.also {
            outState.putBoolean("isNestedScrollingEnabled", it.isNestedScrollingEnabled)
        }
    }

    // endregion

    private fun onRemoveOrStopConsulting(idBusiness: String) {
        // The delete request is sent only while the fragment is attached to a context.
        context?.also {
            consultRepository.requestToDelete(listOf(idBusiness))
        }
    }

    // region Callback extension

    private fun onSuccess(xPoint: XPointConsult) {
        // The detail fragment gets the id and the parcelled details; it is shown only when the
        // parent is a BottomSheetController, otherwise the result is dropped.
        val bundle = Bundle()
        bundle.putString("keyXPointId", xPoint.id)
        bundle.putParcelable("key_x_point_details", xPoint.getXPointDetails())
        val fragment = XPointDetailsBottomFragment().also {
            it.arguments = bundle
        }
        if (parentFragment is BottomSheetController) {
            val rootFragment = parentFragment as BottomSheetController
            rootFragment.showFragment(fragment)
        }
    }

    // Failures of the single-consult fetch are only printed; the screen state does not change.
    private fun onError(error: Throwable) {
        error.printStackTrace()
    }

    // endregion

    @Suppress("DEPRECATION")
    private fun initUI() {
        context?.also {
            if (recyclerViewBusiness != null) {
                recyclerViewBusiness.layoutManager = LinearLayoutManager(
                    it,
                    LinearLayoutManager.VERTICAL,
                    false
                )
            }

            // Tapping an item fetches the full consult by id; the subscription joins disposables,
            // so it ends with the view.
            adapter = ConsultBusinessAdapter(object : ConsultBase {
                override fun didConsult(point: XPointMinimDetails) {
                    disposables.add(
                        consultRepository.getXPointConsultById(point.id)
                            .compose(RxHelper().singleTransformer())
                            .subscribe(
                                { data -> onSuccess(data) },
                                { error -> onError(error)}
                            )
                    )
                }
            })

            recyclerViewBusiness.adapter = adapter

            val dividerItemDecoration = DividerItemDecoration(
                it,
                DividerItemDecoration.VERTICAL
            )

            // The custom divider is used only if the drawable resolves; otherwise the default
            // divider stays.
            ContextCompat.getDrawable(it, R.drawable.insets_recycler_divider)?.
                    apply { dividerItemDecoration.setDrawable(this) }
            recyclerViewBusiness.addItemDecoration(dividerItemDecoration)
        }
        // Selecting all on focus lets a new query replace the old one; this acts as both text
        // watcher and editor-action listener.
        searchBar?.setSelectAllOnFocus(true)
        searchBar?.addTextChangedListener(this)
        searchBar?.setOnEditorActionListener(this)
        // Setting empty text also fires onTextChanged, which resets the adapter filter; the icon
        // toggling here repeats what that callback does.
        cleanSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                searchBar.setText("")
                cleanSearch.visibility = View.GONE
                search_view.visibility = View.VISIBLE
            }
        })

        add_consulting.setOnClickListener {
            didAddConsult()
        }
    }

    private fun didAddConsult() {
        // The activity depends on businessCategory rather than consultXType, so the two arguments
        // can differ.
        val intent = Intent(
            context, when(businessCategory) {
                BusinessCategory.BUSINESS_DEFAULT_TYPE -> CreateBusinessActivity::class.java
                BusinessCategory.BUSINESS_POI_TYPE -> CreatePoiActivity::class.java
                BusinessCategory.BUSINESS_APP_TYPE -> CreateAppActivity::class.java
            }
        )
        intent.putEnum("key_business_category_type", businessCategory)
        intent.putEnum("key_business_relation_type", BusinessRelation.BUSINESS_RELATION_CONSULTANT)
        // The coordinates extra is always (0.0, 0.0).
        val locationCoodinate: LatLng  = LatLng(0.0, 0.0)
        intent.putExtra("key_coordinates", locationCoodinate)
        startActivity(intent)
    }

    // A non-empty query shows the clear button and hides the search icon, and an empty or null one
    // does the reverse; every change goes to the adapter's filter.
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (!s.isNullOrEmpty()) {
            cleanSearch.visibility = View.VISIBLE
            search_view.visibility = View.GONE
        } else {
            cleanSearch.visibility = View.GONE
            search_view.visibility = View.VISIBLE
        }
        adapter?.filter?.filter(s)
    }

    // Returns true for every action, so the keyboard action is consumed; filtering already happens
    // as the text changes.
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return true
    }


    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

    override fun afterTextChanged(s: Editable?) {}

    private fun initObserve() {
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed.
        modelState.observe(viewLifecycleOwner, object : Observer<BusinessConsultState> {
            override fun onChanged(t: BusinessConsultState?) {
                onEventObserve(t)
            }
        })

        activity?.also {

            // A non-empty list posts HAVEDATA and an empty one posts NONE, before the adapter gets
            // the list. The error path sets error and calls onEventObserve directly, so modelState
            // keeps its old value.
            disposables.add(
                consultRepository.listXPointConsultWithType(consultXType.string)
                    .compose(RxHelper().observableTransformer())
                    .subscribe(
                        object : Consumer<List<XPointMinimDetails>> {
                            override fun accept(list: List<XPointMinimDetails>) {
                                if (list.isNotEmpty()) {
                                    onEventCreate(BusinessConsultState.BUSINESS_CONSULT_HAVEDATA, null)
                                } else
                                    onEventCreate(BusinessConsultState.BUSINESS_CONSULT_NONE, null)
                                adapter?.updateData(list)
                            }
                        },
                        object : Consumer<Throwable> {
                            override fun accept(t: Throwable?) {
                                error = t
                                onEventObserve(BusinessConsultState.BUSINESS_CONSULT_ERROR)
                            }
                        }
                    )
            )

            // Network request failures post ERROR with their throwable, which selects the message
            // text.
            disposables.add(
                consultRepository.finishedRequestError
                    .compose(RxHelper().observableTransformer())
                    .subscribe(
                        object : Consumer<Throwable> {
                            override fun accept(t: Throwable) {
                                onEventCreate(BusinessConsultState.BUSINESS_CONSULT_ERROR, t)
                            }
                        }
                    )
            )

            // Database write failures take the same ERROR path as request failures.
            disposables.add(
                consultRepository.finishedWriteDBError
                    .compose(RxHelper().observableTransformer())
                    .subscribe(
                        object : Consumer<Throwable> {
                            override fun accept(t: Throwable) {
                                onEventCreate(BusinessConsultState.BUSINESS_CONSULT_ERROR, t)
                            }
                        }
                    )
            )

            // Page results drive the paging chain through onSuccessAboutPage; a stream error
            // unlocks the search bar in onErrorAboutPage.
            disposables.add(
                consultRepository.xBusinessAboutPage
                    .compose(RxHelper().observableTransformer())
                    .subscribe(
                        object : Consumer<XBusinessAboutPage> {
                            @Throws(ParseException::class)
                            override fun accept(page: XBusinessAboutPage) {
                                onSuccessAboutPage(page)
                            }
                        },
                        object : Consumer<Throwable> {
                            override fun accept(t: Throwable) {
                                onErrorAboutPage(t)
                            }
                        }
                    )
            )
        }
    }

    @Throws(ParseException::class)
    private fun onSuccessAboutPage(aboutPage: XBusinessAboutPage?) {
        // Pages for another consult type are ignored, including their paging, so one type never
        // triggers loads for another.
        if (aboutPage != null && aboutPage.xType == consultXType.string) {
            activity?.also {
                it.applicationContext?.also {
                    val date = aboutPage.getUpdatedOnDate()
                    // Finds the consult with the latest update time and never returns 0 for ties.
                    // Every item needs a non-null getUpdatedOn or the !! throws; for items updated
                    // at T1 < T2 it picks T2.
                    val pointConsult = aboutPage.pageData?.maxWithOrNull(object : Comparator<XPointConsult> {
                        override fun compare(og1: XPointConsult?, og2: XPointConsult?): Int {
                            if (og1!!.getUpdatedOn()!!.compareTo(og2!!.getUpdatedOn()!!) > 0)
                                return 1
                            return -1
                        }
                    })
                    // A stored date takes the update time of the newest consult in the page when
                    // that time is later
                    if (date != null && pointConsult != null) {
                        if (date.compareTo(pointConsult.getUpdatedOn()!!) < 0)
                            aboutPage.updatedOn = pointConsult.updatedon
                    }
                    // The saved record comes from getAboutPage with the possibly advanced update
                    // time copied in; it is saved only when that time is non-null. The `it` here
                    // is the application context.
                    aboutPage.getAboutPage().also { page ->
                        page.updatedOn = aboutPage.updatedOn
                    }.also { p -> if (p.updatedOn != null) addBusinessAboutPage(it, p) }
                }
            }
            // While the server reports more items, the next page is requested at the same size;
            // after page 2 of size 25, page 3 is loaded. Search stays disabled and progress shows
            // until the last page arrives.
            if (aboutPage.hasmoreitems) {
                progressBar?.visibility = View.VISIBLE
                progress_bar_search?.visibility = View.VISIBLE
                searchBar?.isEnabled = false
                loadDataSource(aboutPage.pagesize, aboutPage.pagenumber + 1)
            } else {
                progressBar?.visibility = View.GONE
                progress_bar_search?.visibility = View.GONE
                searchBar?.isEnabled = true
            }
        }
    }

    // Keeps one record per xType: the first record with the same type is removed and the new one
    // is appended.
    private fun addBusinessAboutPage(context: Context,  aboutPage: XBusinessAboutPage) {
        val businessAboutPage = Preference.getBusinessAboutPage(context).toMutableList()
        businessAboutPage.firstOrNull{ it.xType == aboutPage.xType }?.apply { businessAboutPage.remove(this) }
        businessAboutPage.add(aboutPage)
        Preference.setBusinessAboutPage(context, businessAboutPage)
    }

    // Needs a non-null updatedOn; records saved by addBusinessAboutPage always have one.
    private fun doSync(aboutPage: XBusinessAboutPage) {
        activity?.also {
            it.applicationContext?.also {
                consultRepository.doSync(consultXType.string, aboutPage.updatedOn!!)
            }
        }
    }

    // Resets the progress indicators and search bar so a failed page does not leave the screen
    // locked.
    private fun onErrorAboutPage(error: Throwable?) {
        error?.also {
            it.printStackTrace()
        }
        progressBar?.visibility = View.GONE
        progress_bar_search?.visibility = View.GONE
        searchBar?.isEnabled = true
    }

    // A saved record with no more items runs an incremental sync from its update time. With no
    // record, or with more items pending, the screen enters FETCH and requests the given page.
    private fun loadDataSource(pageSize: Int = 25, pageNumber: Int = 1) {
        activity?.also {
            it.applicationContext?.also {
                findBusinessAboutPage(it, consultXType.string).also {
                    if (it != null && !it.hasmoreitems) { doSync(it) }
                    else {
                        onEventCreate(BusinessConsultState.BUSINESS_CONSULT_FETCH, null)
                        consultRepository.getAllBusinessConsult(pageSize, pageNumber, consultXType.string)
                    }
                }
            }
        }
    }

    // Returns the first saved record for the type, or null when none exists.
    private fun findBusinessAboutPage(context: Context, xType: String): XBusinessAboutPage? {
        val businessAboutPage = Preference.getBusinessAboutPage(context)
        return businessAboutPage.firstOrNull{ it.xType == xType }
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    // error is assigned before the value, so the observer reads the throwable that matches the
    // state; LiveData.setValue must run on the main thread.
    private fun onEventCreate(state: BusinessConsultState, error: Throwable?) {
        this.error = error
        modelState.value = state
    }

    // A null state, which the LiveData can deliver, is ignored.
    private fun onEventObserve(state: BusinessConsultState?) {
        state?.also {
            when (it) {
                BusinessConsultState.BUSINESS_CONSULT_NONE -> didConsultNone()

                BusinessConsultState.BUSINESS_CONSULT_HAVEDATA -> didConsultHaveData()

                BusinessConsultState.BUSINESS_CONSULT_ERROR -> didConsultError()

                BusinessConsultState.BUSINESS_CONSULT_FETCH -> didConsultFetch()
            }
        }
    }

    // Empty state: only the no-consults text is visible.
    private fun didConsultNone() {
        recyclerViewBusiness?.visibility = View.GONE
        message_error?.visibility = View.GONE
        none_businesses?.visibility = View.VISIBLE
    }

    // Leaves message_error as it is, so an earlier error message stays until the next NONE or
    // FETCH.
    private fun didConsultHaveData() {
        none_businesses?.visibility = View.GONE
        recyclerViewBusiness?.visibility = View.VISIBLE
    }

    // The list stays visible so already loaded items remain. UnknownHostException shows the
    // no-network text, and any other or null error shows the generic one.
    private fun didConsultError() {
        none_businesses?.visibility = View.GONE
        message_error?.visibility = View.VISIBLE
        recyclerViewBusiness?.visibility = View.VISIBLE

        when(error) {
            is UnknownHostException -> {
                message_error.text = getString(R.string.no_network_connection)
            } else -> {
                message_error.text = getString(R.string.consulting_other_error)
            }
        }
    }

    // Loading hides any error message but leaves the empty text as it is.
    private fun didConsultFetch() {
        message_error?.visibility = View.GONE
        recyclerViewBusiness?.visibility = View.VISIBLE
    }


}
