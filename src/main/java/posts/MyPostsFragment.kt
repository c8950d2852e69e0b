/*
 * Loads every post in one request, shows it in a searchable list, and opens a post's details in
 * the parent bottom sheet when an item is picked. Subclasses supply the loading Single and the
 * hint, empty and loading string resources. loadDataSource fills dataSource, the full list, and
 * typing filters it into the adapter after a 400 ms pause. The message and progress views show
 * loading, empty and no-match states. A "need_refresh" broadcast, or a RESULT_OK result for
 * requestCodeAuthorization, runs the load again.
 */
package posts

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject

import components.CustomTextWatcher

import contracts.requests.MyArea

import entities.data.applications.PointPost

import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.SupportBottomSheet

import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

import java.net.UnknownHostException
import java.util.Locale

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.RequestBody

import utils.Preference
import utils.Repository
import utils.RxHelper
import utils.Utils

abstract class MyPostsFragment: Fragment(), SupportBottomSheet {

    /**
     * The full, unfiltered result of the last load. The filter reads it, onEdited changes it in
     * place, and each load replaces it with a new list.
     */
    private var dataSource: ArrayList<PointPost>? = null
    private val requestCodeAuthorization = 1002
    private val handler = Handler()
    abstract val searchHintResId: Int
    abstract val emptyDataSourceResId: Int
    abstract val loadingResId: Int

    private var bottomSheetController: BottomSheetController? = null

    /**
     * Both runnables are kept as fields so removeCallbacks can cancel the exact instance that was
     * posted.
     */
    private val runnableFilter = Runnable { filterDataSource() }
    private val runnableExpandBottomSheet = Runnable { expandBottomSheetDelayed() }
    private var adapter: PostsAdapter? = null
    private var message: MaterialTextView? = null
    private var progress: ContentLoadingProgressBar? = null
    private var disposable: Disposable? = null
    private var loadDisposable: Disposable? = null
    private var recyclerView: RecyclerView? = null
    private var search: TextInputEditText? = null
    private var cleanSearch: AppCompatImageView? = null
    /**
     * Debounce delay in milliseconds: each text change cancels the pending filter and posts it
     * again, so filtering runs only once typing pauses for 400 ms.
     */
    private val waitingDelay: Long = 400
    private val expandBottomSheetDelay: Long = 300

    /**
     * The controller is set only when the parent fragment implements BottomSheetController;
     * otherwise selection and expand calls become no-ops through the safe calls.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val fragment = parentFragment
        if (fragment is BottomSheetController) {
            bottomSheetController = fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.layout_x_points, container, false)
        // Registered on the activity here and unregistered in onDestroy; the receiver reloads the
        // list on this action.
        requireActivity().registerReceiver(broadcastReceiver, IntentFilter("need_refresh"))
        recyclerView = root.findViewById(R.id.recyclerView)
        message = root.findViewById(mlib.R.id.message)
        progress = root.findViewById(net.talrolor.calldoctors.R.id.progress)
        search = root.findViewById(R.id.search)
        cleanSearch = root.findViewById(R.id.img_clean_search)

        val add = root.findViewById<View>(R.id.img_add)
        add?.visibility = View.VISIBLE
        add?.setOnClickListener {
            Utils.launchNewPost(requireActivity())
        }
        // The clear button starts GONE and is then switched between INVISIBLE and VISIBLE as the
        // text becomes empty or not.
        cleanSearch?.visibility = View.GONE
        cleanSearch?.setOnClickListener {
            search?.text?.clear()
        }

        search?.addTextChangedListener(object: CustomTextWatcher() {
            override fun onChangedText(newText: CharSequence) {
                if (newText.isEmpty()) {
                    cleanSearch?.visibility = View.INVISIBLE
                } else cleanSearch?.visibility = View.VISIBLE
                handler.removeCallbacks(runnableFilter)
                handler.postDelayed(runnableFilter, waitingDelay)
            }
        })
        search?.setOnClickListener {
            // Expands the sheet 300 ms after the search field is tapped.
            handler.postDelayed(runnableExpandBottomSheet, expandBottomSheetDelay)
        }

        // The adapter pushes a tapped post into this subject, and the subscription opens its
        // details; it is disposed in onDestroy.
        val subject = PublishSubject.create<PointPost>()
        disposable = subject.subscribe(
            { point -> onXPointSelected(point) },
            { error ->  onError(error) }
        )

        adapter = PostsAdapter(subject)
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(root.context)
        // Restores the nested-scrolling flag saved in onSaveInstanceState, defaulting to enabled
        // when there is no saved state.
        recyclerView?.isNestedScrollingEnabled = savedInstanceState?.getBoolean("isNestedScrollingEnabled", true) ?: true

        // A load starts every time the view is created.
        loadDataSource()

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        search?.hint = getString(searchHintResId)
    }

    override fun onDestroy() {
        disposable?.dispose()
        loadDisposable?.dispose()
        requireActivity().unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Drops any pending filter or expand so neither runs after the view is torn down.
        handler.removeCallbacks(runnableFilter)
        handler.removeCallbacks(runnableExpandBottomSheet)
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        recyclerView?.let {
            outState.putBoolean("isNestedScrollingEnabled", it.isNestedScrollingEnabled)
        }
    }

    @SuppressLint("CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK answer to requestCodeAuthorization triggers a reload; other results are
        // ignored.
        if (Activity.RESULT_OK == resultCode && requestCode == requestCodeAuthorization) {
            loadDataSource()
        }
    }

    override fun caught(action: String, data: Bundle?) {}

    override fun appear() { recyclerView?.isNestedScrollingEnabled = true }

    /**
     * Hides the keyboard and stops nested scrolling while the page is not shown; appear turns
     * scrolling back on.
     */
    override fun leave() {
        search?.let { Utils.hideKeyBoard(it) }
        recyclerView?.isNestedScrollingEnabled = false
    }

    override fun canFinish() = true

    abstract fun getSingleLoadDataSource(accessToken: String, requestBody: RequestBody, repo: MyArea): Single<List<PointPost>>

    @SuppressLint("CheckResult")
    private fun loadDataSource() {
        // Search is disabled and the list cleared until the load ends; dataSourceSuccess or
        // onError enables search again.
        search?.isEnabled = false
        dataSource = ArrayList()
        adapter?.submitList(dataSource)
        showProgress(loadingResId)
        val accessToken = Preference.getAccessToken(requireContext()) ?: ""
        val json = JsonObject()
        // Asks for page 1 with a page size of 100000, so the whole set comes back in one response.
        json.addProperty("pagesize", 100000)
        json.addProperty("pagenumber", 1)
        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())

        // Registers PageDataDeserializer for MutableList, so the response's list is read from its
        // "pageData" field.
        val deserializer = GsonBuilder()
            .registerTypeAdapter(MutableList::class.java, PageDataDeserializer)
            .create()
        val repository = Repository.MyArea.createInstance(deserializer)

        val single = getSingleLoadDataSource(accessToken, body, repository).compose(RxHelper().singleTransformer())
        // Disposes any earlier load first, so an older response cannot overwrite a newer one.
        loadDisposable?.dispose()
        loadDisposable = single.subscribe( {
            dataSourceSuccess(it)
        }, { error -> onError(error) })
    }

    private fun filterDataSource() {
        // With nothing loaded there is nothing to filter, and the current views stay as they are.
        if (dataSource.isNullOrEmpty()) {
            return
        }
        val filteringStatement = search?.text?.toString()
        // An empty query shows the full list again.
        if (filteringStatement.isNullOrEmpty()) {
            dataSource?.let { adapter?.submitList(it) }
            hideProgress()
            return
        }
        val filteredList = ArrayList<PointPost>()
        for (item in dataSource.orEmpty()) {
            // Case-insensitive substring match on the title: the query "ab" keeps a post titled
            // "Lab Notes", because both sides are lowercased with Locale.ROOT.
            if (item.title.lowercase(Locale.ROOT).contains(filteringStatement.lowercase(Locale.ROOT))) {
                filteredList.add(item)
            }
        }
        // No match shows the no_matches message and an empty list; dataSource is untouched, so
        // clearing the query brings every post back.
        if (filteredList.isEmpty()) {
            showMessage(R.string.no_matches)
            adapter?.submitList(listOf())
        } else {
            adapter?.submitList(filteredList)
            hideProgress()
        }
    }

    private fun showMessage(resId: Int) {
        message?.visibility = View.VISIBLE
        progress?.visibility = View.INVISIBLE
        message?.text = getString(resId)
    }

    private fun hideProgress() {
        message?.visibility = View.INVISIBLE
        progress?.visibility = View.INVISIBLE
    }

    /**
     * Shows the spinner together with the message text, whereas showMessage shows the text alone
     * and hideProgress hides both.
     */
    private fun showProgress(resId: Int) {
        progress?.visibility = View.VISIBLE
        message?.visibility = View.VISIBLE
        message?.text = getString(resId)
    }

    private fun dataSourceSuccess(data: List<PointPost>) {
        search?.isEnabled = true
        // Copies the result into a new ArrayList so later in-place edits by onEdited work on a
        // mutable list of this fragment's own.
        dataSource = ArrayList()
        dataSource?.addAll(data)
        // An empty result is sent to onError with a bare Throwable, which shows the empty message
        // and prints the stack trace.
        if (dataSource.isNullOrEmpty()) {
            onError(Throwable())
        } else {
            dataSource?.let {
                adapter?.submitList(it)
                hideProgress()
            }
        }
    }

    private fun onXPointSelected(point: PointPost) {
        val details = PostDetailsBottomFragment()
        val bundle = Bundle()
        bundle.putParcelable("post", point)
        details.arguments = bundle
        bottomSheetController?.showFragment(details)
    }

    /**
     * Shared failure path: it enables search, shows the empty message and clears the list. Only
     * UnknownHostException gets a Snackbar, and only while a view exists.
     */
    private fun onError(error: Throwable) {
        search?.isEnabled = true
        showMessage(emptyDataSourceResId)
        adapter?.submitList(listOf())
        if (error is UnknownHostException) {
            view?.let { it ->
                Snackbar.make(it, R.string.no_network_connection, Snackbar.LENGTH_SHORT).show()
            }
        } else {
            error.printStackTrace()
        }
    }

    private fun onEdited(post: PointPost) {
        // Replaces the post with the same id in place and redraws that row; if the id is not in
        // dataSource, it reloads everything.
        val list = dataSource ?: return
        val index = list.indexOfFirst { it.id == post.id }
        if (index != -1) {
            list[index] = post
            adapter?.notifyItemChanged(index)
        } else {
            loadDataSource()
        }
    }

    private fun onDeleted(postId: String) {
        // Rebuilds the list without the deleted id through dataSourceSuccess; deleting the only
        // post leaves an empty list, which takes the onError path and shows the empty message.
        val filteredList = dataSource?.toList()?.filter { it.id != postId } ?: return
        dataSourceSuccess(filteredList)
    }

    // Reloads the posts whenever a refresh is requested elsewhere in the app.
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, data: Intent?) {
            // Any other action is ignored.
            when (data?.action) {
                "need_refresh" -> {
                    loadDataSource()
                }
            }
        }
    }

    private fun expandBottomSheetDelayed() {
        // Does nothing when no controller was found in onAttach.
        bottomSheetController?.setState(BottomSheetBehavior.STATE_EXPANDED)
    }
}
