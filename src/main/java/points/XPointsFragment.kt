/*
 * A searchable, sortable list of map points shown inside a bottom sheet, with concrete subclasses
 * supplying the network request, the type filter and the text resources. A load builds a
 * repository with a Gson that unwraps the server's "pageData" field, passes it to the subclass
 * request, and sends the result through dataSourceSuccess. That step orders the items, keeps them
 * in dataSource and submits them to the adapter. Search text, activity results and bottom-sheet
 * actions all change or reload that same list, and a tap on an item in the adapter opens either a
 * map action or a details sheet.
 */
package points

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import components.CustomTextWatcher
import contracts.requests.MyArea
import entities.data.applications.XHolder
import entities.data.map.XPoint
import extensions.getResIdIconByXPointType
import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.CommonFrontController
import fragments.bottom.contracts.SupportBottomSheet
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.lang.reflect.Type
import java.net.UnknownHostException
import map.MapActions
import net.talrolor.xmap.R
import okhttp3.MediaType
import okhttp3.RequestBody
import utils.Preference
import utils.Repository
import utils.RxHelper
import utils.Utils
import zenrolor.enums.XPointCategory
import zenrolor.fragments.xpoint_details.XPointDetailsBottomFragment
import zenrolor.models.XPointDetails

/**
 * Subclasses implement the abstract resources, getSingleLoadDataSource and filterByType, and may
 * override map and getIconFromType.
 */
abstract class XPointsFragment : Fragment(), SupportBottomSheet {

    var search: TextInputEditText? = null

    private var cleanSearch: AppCompatImageView? = null
    private var recyclerView: RecyclerView? = null
    private var message: MaterialTextView? = null
    private var progress: ContentLoadingProgressBar? = null
    private var adapter: XPointsAdapter? = null
    /**
     * The subscription to adapter selections; it is created again on each onCreateView.
     */
    private var disposable: Disposable? = null
    /**
     * The current load subscription; it is disposed before every new load so that only the latest
     * response reaches the list.
     */
    private var loadDisposable: Disposable? = null
    private var bottomSheetController: BottomSheetController? = null
    /**
     * The full ordered list after filterByType; the search text never narrows it, only what is
     * submitted to the adapter.
     */
    private var dataSource: List<XHolder>? = null
    /**
     * Request codes checked in onActivityResult; a new point comes back under the first, a
     * finished login under the second.
     */
    val requestCodeCreateXPoint: Int = 1
    val requestCodeAuthorization: Int = 2
    /**
     * Posts the debounced filter and the delayed expand; both callbacks are removed in
     * onDestroyView.
     */
    private val handler: Handler = Handler()
    private val runnableFilter = Runnable { filterDataSource() }
    /**
     * With 400 ms, typing "c", "a", "f" quickly filters only once, 400 ms after the "f".
     */
    private val waitingDelay: Long = 400
    private val expandBottomSheetDelay: Long = 300
    private val runnableExpandBottomSheet = Runnable { expandBottomSheetDelayed() }

    /**
     * The controller is kept only when the parent fragment implements it; otherwise it stays null
     * and selecting items or expanding the sheet does nothing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentFragment?.let {
            if (it is BottomSheetController)
                bottomSheetController = it
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.layout_x_points, container, false)
        recyclerView = view.findViewById(R.id.recyclerView)
        message = view.findViewById(mlib.R.id.message)
        progress = view.findViewById(net.talrolor.calldoctors.R.id.progress)
        search = view.findViewById(R.id.search)
        val cleanImage: AppCompatImageView? = view.findViewById(R.id.img_clean_search)
        // The clear icon starts GONE and afterwards switches between INVISIBLE and VISIBLE as the
        // text empties or fills.
        cleanImage?.visibility = View.GONE
        cleanSearch = cleanImage

        val addImage: View? = view.findViewById(R.id.img_add)

        addImage?.visibility=View.GONE

        cleanImage?.setOnClickListener {
            search?.text?.clear()
        }

        search?.addTextChangedListener(object : CustomTextWatcher() {
            override fun onChangedText(text: CharSequence) {
                if (text.isEmpty()) {
                    cleanImage?.visibility = View.INVISIBLE
                } else {
                    cleanImage?.visibility = View.VISIBLE
                }
                // debounce filtering while the user is typing
                handler.removeCallbacks(runnableFilter)
                handler.postDelayed(runnableFilter, waitingDelay)
            }
        })

        search?.setOnClickListener {
            // Expands the bottom sheet 300 ms after a tap on the search field.
            handler.postDelayed(runnableExpandBottomSheet, expandBottomSheetDelay)
        }

        // The adapter receives this subject, and every item it emits is handled by
        // onXPointSelected; an error from the subject shows the empty state.
        val subject: PublishSubject<XHolder> = PublishSubject.create()
        disposable = subject.subscribe(
            {
                onXPointSelected(it)
            },
            {
                onError(it)
            }
        )
        adapter = XPointsAdapter(subject)
        recyclerView?.apply {
            adapter = this@XPointsFragment.adapter
            layoutManager = LinearLayoutManager(view.context)
            // Restores the nested scrolling flag saved in onSaveInstanceState and defaults to true
            // on a fresh start.
            isNestedScrollingEnabled = savedInstanceState?.getBoolean("isNestedScrollingEnabled", true)
                    ?: true
        }
        // A fresh load starts every time the view is created, so a recreated view never reuses the
        // old list.
        loadDataSource(view.context)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        search?.hint = getString(searchHintResId)
    }

    override fun onDestroy() {
        disposable?.dispose()
        loadDisposable?.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Removing the callbacks stops a delayed filter or expand from touching views that no
        // longer exist.
        handler.removeCallbacks(runnableFilter)
        handler.removeCallbacks(runnableExpandBottomSheet)
        disposable?.dispose()
        loadDisposable?.dispose()
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        recyclerView?.let {
            outState.putBoolean("isNestedScrollingEnabled", it.isNestedScrollingEnabled)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A newly created point is rebuilt from the returned details, appended and pushed through
        // dataSourceSuccess, so it is sorted, type-filtered and marked like loaded points.
        if (resultCode == Activity.RESULT_OK && requestCode == requestCodeCreateXPoint) {
            data?.getParcelableExtra<XPointDetails?>("key_x_point_details")?.let { xPointDetails ->
                val xPoint = XPoint(
                    xPointDetails.id,
                    xPointDetails.lat,
                    xPointDetails.lon,
                    xPointDetails.title,
                    xPointDetails.tagLine,
                    xPointDetails.businessType,
                    xPointDetails.subtype,
                    xPointDetails.subtype,
                    "",
                    "",
                    xPointDetails.isHotPoint,
                    null,
                    true
                )
                // The "type" extra wins over the subtype for the secondary text.
                val type: String? = data?.getStringExtra("type") ?: xPointDetails.subtype
                val xhs = XHolder(
                    primary = xPoint.title,
                    secondary = type,
                    iconId = getIconFromType(xPoint),
                    xPoint = xPoint
                )
                // Without a loaded list, the new point becomes a list of one.
                val ds = dataSource?.plus(xhs) ?: listOf(xhs)
                dataSourceSuccess(ds)
            }
        }

        else if (resultCode == Activity.RESULT_OK && requestCode == requestCodeAuthorization) {
            // After a successful login, the list is loaded again, now with the stored token.
            context?.let { loadDataSource(it) }
        }
    }

    override fun appear() {
        // Restores nested scrolling when the sheet page appears; leave turns it off and hides the
        // keyboard.
        recyclerView?.isNestedScrollingEnabled = true
    }

    override fun leave() {
        search?.let { Utils.hideKeyBoard(it) }
        recyclerView?.isNestedScrollingEnabled = false
    }

    override fun caught(action: String, data: Bundle?) {
        // Handles deletion by id and edits that carry the updated point; any other action is
        // ignored.
        when (action) {
            "action_on_x_point_deleted" -> {
                data?.getString("id")?.let { id ->
                    onDeleted(id)
                }
            }
            "action_on_x_point_edited" -> {
                data?.getParcelable<XPoint?>("key_x_point_details")?.let { xPoint ->
                    onEdited(xPoint, data?.getString("type"))
                }
            }
        }
    }

    /**
     * Builds holders with the title as the primary text and the tag line as the secondary text,
     * choosing the icon from the business type and server subtype and falling back to
     * icon_business; requireContext throws if the fragment is not attached.
     */
    protected open fun map(xPoints: List<XPoint>): List<XHolder> {
        return xPoints.mapTo(mutableListOf()) { xPoint ->
            XHolder(
                primary = xPoint.title,
                secondary = xPoint.tagLine,
                iconId = requireContext().getResIdIconByXPointType(
                    xPoint.businessType,
                    xPoint.subTypeFromServer,
                    R.drawable.icon_business
                ),
                xPoint = xPoint
            )
        }
    }

    /**
     * Returns 0 unless a subclass overrides it; it is used only for points created through
     * onActivityResult.
     */
    open fun getIconFromType(xPoint: XPoint): Int {
        return 0
    }

    @get:StringRes
    abstract val searchHintResId: Int

    @get:StringRes
    abstract val loadingResId: Int

    @get:StringRes
    abstract val emptyDataSourceResId: Int

    /**
     * Called by loadDataSource with the stored token (empty if there is none), a "{}" JSON body
     * and a repository whose Gson reads the list from "pageData".
     */
    abstract fun getSingleLoadDataSource(
        accessToken: String,
        requestBody: RequestBody,
        repo: MyArea
    ): Single<List<XHolder>>

    /**
     * A null or empty result is treated by dataSourceSuccess as a failure.
     */
    abstract fun filterByType(list: List<XHolder>): List<XHolder>?

    private fun loadDataSource(context: Context) {
        // Search stays disabled until dataSourceSuccess or onError enables it again; the empty
        // list also clears the screen while the request runs.
        search?.isEnabled = false
        dataSource = listOf()
        adapter?.submitList(dataSource)
        showProgress(loadingResId)
        val token = Preference.getAccessToken(context).orEmpty()
        val body = RequestBody.create(MediaType.parse("application/json"), "{}")
        // the server wraps the list of points into a "pageData" field
        val localGson: Gson = GsonBuilder()
            .registerTypeAdapter(
                List::class.java,
                JsonDeserializer { json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext? ->
                    Gson().fromJson<List<XPoint>>(
                        json?.asJsonObject?.get("pageData"),
                        typeOfT
                    )
                }
            )
            .create()
        // The repository is created with the Gson above, so list responses are unwrapped before
        // they reach the subclass request.
        val area: MyArea =
            Repository.MyArea.createInstance(localGson)
        val single: Single<List<XHolder>> = getSingleLoadDataSource(
            accessToken = token,
            requestBody = body,
            repo = area
        )
        loadDisposable?.dispose()
        loadDisposable = single.compose(RxHelper().singleTransformer()).subscribe(
            {
                dataSourceSuccess(it)
            },
            {
                onError(it)
            }
        )
    }

    private fun filterDataSource() {
        // An empty list returns at once, so text typed during a load or after a failed load
        // filters nothing.
        if (dataSource.isNullOrEmpty()) return
        val filter = search?.text?.toString()
        // An empty query shows the whole list again.
        if (filter.isNullOrEmpty()) {
            dataSource?.let {
                adapter?.submitList(it)
            }
            hideProgress()
            return
        }
        val xHolders = dataSource?.filter {
            // Matching is a case-insensitive substring test on the title: "ca" matches "Cafe" and
            // "Arcade", and a point without a title never matches.
            it.xPoint.title?.lowercase()?.contains(filter.lowercase()) ?: false
        }
        if (xHolders.isNullOrEmpty()) {
            // The message stays visible until a later query or load hides it.
            showMessage(R.string.no_matches)
            adapter?.submitList(listOf())
        } else {
            adapter?.submitList(xHolders)
            hideProgress()
        }
    }

    /**
     * These three helpers share the message and progress views: an error shows text only, progress
     * shows text and spinner, and hide clears both.
     */
    private fun showMessage(@StringRes resId: Int) {
        message?.visibility = View.VISIBLE
        progress?.visibility = View.INVISIBLE
        message?.text = getString(resId)
    }

    private fun hideProgress() {
        message?.visibility = View.INVISIBLE
        progress?.visibility = View.INVISIBLE
    }

    private fun showProgress(@StringRes resId: Int) {
        progress?.visibility = View.VISIBLE
        message?.visibility = View.VISIBLE
        message?.text = getString(resId)
    }

    /**
     * Hot points come first and each group is sorted by lowercase title: hot "Zoo" with non-hot
     * "bank" and "Apple" gives Zoo, Apple, bank.
     */
    private fun dataSourceSuccess(xHolders: List<XHolder>) {
        search?.isEnabled = true
        // hot points go first, each group sorted by title
        val hot: List<XHolder>? = xHolders.filter {
            it.xPoint.isHot == true
        }.sortedBy { it.xPoint.title?.lowercase() }
        val nonHot: List<XHolder>? = xHolders.filter {
            it.xPoint.isHot != true
        }.sortedBy { it.xPoint.title?.lowercase() }
        val dp = (hot?.plus(nonHot ?: listOf())) ?: (nonHot?.plus(hot ?: listOf())
        ?: listOf())
        // The subclass type filter runs after sorting, so it must keep the order it receives.
        dataSource = filterByType(dp)
        if (dataSource.isNullOrEmpty()) {
            // An empty result goes through onError, which shows the empty-data message.
            onError(Throwable())
        } else {
            dataSource?.let { ds ->
                val index: Int = ds.indexOfFirst {
                    it.xPoint.isNew == true
                }
                if (index != -1) {
                    ds[index].xPoint.isNew = false
                    (recyclerView?.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 30)
                }
                adapter?.submitList(ds)
                hideProgress()
            }
        }
    }

    private fun onXPointSelected(xHolder: XHolder) {
        // Help requests and incidents go to the map as an action; every other type opens the
        // details sheet, and only when the controller is a CommonFrontController.
        if (xHolder.xPoint.businessType == XPointCategory.HELP_REQUEST.str || xHolder.xPoint.businessType == XPointCategory.INCIDENT.str) {
            bottomSheetController?.executeMapAction(
                action = MapActions.SHOW_HELP_REQUEST_OR_INCIDENT,
                data = bundleOf("key_x_point_short" to xHolder.xPoint)
            )

        } else {
            XPointDetailsBottomFragment().apply {
                arguments = Bundle().apply {
                    putString("keyXPointId", xHolder.xPoint.id)
                    putParcelable("key_x_point_short", xHolder.xPoint)
                    putBoolean("key_zoom_to_location", true)
                }
                (bottomSheetController as? CommonFrontController)?.showFragment(this)
            }
        }
    }

    /**
     * Any failure empties the list and shows the empty-data message; a missing host also shows a
     * short no-network snackbar.
     */
    private fun onError(throwable: Throwable) {
        search?.isEnabled = true
        showMessage(emptyDataSourceResId)
        adapter?.submitList(listOf())
        if (throwable is UnknownHostException) {
            view?.let {
                Snackbar.make(
                    it,
                    R.string.no_network_connection,
                    Snackbar.LENGTH_SHORT
                )
                    .show()
            }
        } else {
            throwable.printStackTrace()
        }
    }

    private fun onEdited(xPoint: XPoint, type: String?) {
        // Returns if no list is loaded; an unknown id reloads the whole list instead.
        val index: Int = dataSource?.indexOfFirst { x -> x.xPoint.id == xPoint.id } ?: return
        if (index == -1) {
            loadDataSource(requireContext())
            return
        }
        val xHolder = dataSource?.get(index)
        // The holder is changed in place and only that row is redrawn, so the list is not
        // re-sorted or type-filtered after an edit.
        xHolder?.xPoint = xPoint
        xHolder?.text = type
        adapter?.notifyItemChanged(index)
    }

    private fun onDeleted(id: String) {
        // Deleting runs the rest back through dataSourceSuccess; removing the last point therefore
        // ends in the empty-data message.
        dataSource?.let {
            dataSourceSuccess(it.filter { x -> x.xPoint.id != id })
        }
    }

    private fun expandBottomSheetDelayed() {
        bottomSheetController?.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    /**
     * This fragment never blocks the bottom sheet from finishing.
     */
    override fun canFinish(): Boolean {
        return true
    }

}
