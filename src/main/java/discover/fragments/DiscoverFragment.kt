/*
 * Shows a horizontal feed of discover items for the view model's current city, with a child
 * fragment area above it for browsing types. onCreateView wires the views, subscribes to the view
 * model's status stream and starts the first loads. refresh and loadMore call requestFeed, whose
 * results land in dataSourceLoadSuccess or dataSourceLoadError. submitList is the working list:
 * while more pages exist, its last entry is a placeholder with null fields, and clicking it
 * fetches the next page. The public callbacks push AllTypeFragment and ExploreFragment onto the
 * child back stack over SuperTypeFragment, or pop them off again.
 */
package discover.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import authentication.signin.AuthenticationActivity

import com.google.android.material.textview.MaterialTextView

import core.MyArea
import core.main.contracts.Main

import discover.DiscoverViewModel
import discover.activities.DiscoverCitiesDialog
import discover.models.City
import discover.models.Discover
import discover.models.DiscoverList
import discover.models.DiscoverPresenter
import discover.models.DiscoverStatus
import discover.recycler_view.DiscoverAdapter
import discover.recycler_view.DiscoverItemDecoration

import fragments.BaseFragment

import io.reactivex.disposables.CompositeDisposable

import java.net.UnknownHostException

import net.talrolor.xmap.R

import retrofit2.HttpException

import utils.Preference
import utils.Utils

import zenrolor.models.TypePresenter

class DiscoverFragment : BaseFragment() {

    private lateinit var main: Main
    private lateinit var viewModel: DiscoverViewModel
    private lateinit var discoverContainer: View
    private lateinit var title: MaterialTextView
    private lateinit var imgRefresh: AppCompatImageView

    private lateinit var txtCityTitle: MaterialTextView
    private lateinit var containerCityList: ConstraintLayout

    private lateinit var feed: RecyclerView
    private lateinit var message: MaterialTextView
    private lateinit var progress: ContentLoadingProgressBar
    private lateinit var newPost: View

    /**
     * Cleared in onDestroyView so the fragment can subscribe again when its view is recreated.
     * Disposed only in onDestroy, because a disposed CompositeDisposable disposes anything added
     * to it afterwards.
     */
    private var disposables = CompositeDisposable()
    /**
     * The adapter reports clicks through onClick with a nullable Discover, where null means the
     * show-more placeholder.
     */
    private val adapter = DiscoverAdapter(::onClick)
    /**
     * Built up here in place; each update hands the adapter a fresh copy, so later edits to this
     * list don't change the one the adapter already holds.
     */
    private val submitList = mutableListOf<DiscoverPresenter>()
    /**
     * Any broadcast with the "need_refresh" action reloads the feed from the first page and shows
     * the loading state.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, data: Intent?) {
            when (data?.action) {
                "need_refresh" -> {
                    refresh(true)
                }
            }
        }
    }

    /**
     * Set by superTypeFragmentCallback and passed on to ExploreFragment in
     * allTypeFragmentSelected. It stays empty until that callback runs.
     */
    private var super_type = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException unless the parent fragment implements Main, which handles
        // every navigation to posts and points.
        main = parentFragment as Main
    }

    @SuppressLint("CheckResult")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Taken from the activity's store, so the view model and its city state outlive this view
        // and are shared with anything else that asks the same activity for it.
        viewModel = ViewModelProviders.of(requireActivity())
            .get(DiscoverViewModel::class.java)
        viewModel.citiesJob()
        // Registered here and unregistered in onDestroyView, where the status subscription is also
        // cleared.
        requireActivity().registerReceiver(
            broadcastReceiver,
            IntentFilter("need_refresh")
        )
        viewModel.status.subscribe(
            ::onStatusChanged,
            ::onError
        ).let { disposables.add(it) }

        val v = inflater.inflate(R.layout.layout_discover, container, false)

        discoverContainer = v.findViewById(R.id.discover_container)
        title = v.findViewById(R.id.discover_title)

        imgRefresh = v.findViewById<AppCompatImageView>(R.id.btn_refresh)
            .apply {
                setOnClickListener {
                    refresh(true)
                }
            }

        containerCityList = v.findViewById<ConstraintLayout>(R.id.container_cities_list)
            .apply {
                setOnClickListener {
                    openCityList(it)
                }
            }

        txtCityTitle = v.findViewById(R.id.txt_cities_list)

        feed = v.findViewById(R.id.feed)
        message = v.findViewById(mlib.R.id.message)
        progress = v.findViewById(net.talrolor.calldoctors.R.id.progress)
        newPost = v.findViewById<View>(R.id.new_post)
            .apply {
                setOnClickListener {
                    // Users who are not signed in are sent to the sign-in activity instead of the
                    // new-post screen.
                    if (MyArea.isAuthenticated()) {
                        Utils.launchNewPost(requireActivity())
                    } else {
                        val intent = Intent(requireContext(), AuthenticationActivity::class.java)
                        startActivity(intent)
                    }
                }
            }

        message.setText(R.string.discover_loading)

        feed.adapter = adapter
        feed.setHasFixedSize(true)
        feed.addItemDecoration(
            DiscoverItemDecoration(v.context)
        )
        // Horizontal, not reversed: items run left to right, and the placeholder sits at the far
        // right.
        feed.layoutManager = LinearLayoutManager(v.context, RecyclerView.HORIZONTAL, false)

        // Does nothing while viewModel.city is null. In that case the first feed request comes
        // from the LOAD_CITIES_SUCCESS status instead.
        refresh(true)
        viewModel.citiesNearRequest()
        // commitAllowingStateLoss lets this commit go through even after the state has been saved,
        // at the cost of losing the transaction if that state is later restored.
        childFragmentManager.beginTransaction()
            .add(R.id.fragment1, SuperTypeFragment())
            .commitAllowingStateLoss()

        return v
    }

    @Suppress("unused")
    fun superTypeFragmentCallback(allTypeFragment: AllTypeFragment, super_type: String) {
        this.super_type = super_type
        // Slides the container up by its own height and fades it out over 150 ms, then sets it to
        // GONE so it no longer takes layout space.
        discoverContainer.animate()
            .translationY(-discoverContainer.height.toFloat())
            .alpha(0f)
            .setDuration(150)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    discoverContainer.visibility = View.GONE
                }
            })

        // add, not replace, keeps SuperTypeFragment underneath. The back-stack entry lets
        // allTypeFragmentBack pop this fragment off again.
        childFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left,
                R.anim.exit_to_right
            )
            .add(R.id.fragment1, allTypeFragment)
            .addToBackStack(null)
            .commit()
    }

    @Suppress("unused")
    fun allTypeFragmentSelected(selected: TypePresenter) {
        // ExploreFragment gets the selected type's key and the super_type stored earlier as its
        // arguments.
        val bundle = Bundle()
        bundle.putString("key", selected.key)
        bundle.putString("super_type", super_type)
        val fragment = ExploreFragment()
        fragment.arguments = bundle

        childFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left,
                R.anim.exit_to_right
            )
            .add(R.id.fragment1, fragment)
            .addToBackStack(null)
            .commit()
    }

    @Suppress("unused")
    fun allTypeFragmentBack() {
        // The container is made visible before animating, so the slide back down and the fade in
        // can be seen.
        childFragmentManager.popBackStack()
        discoverContainer.visibility = View.VISIBLE
        discoverContainer.animate()
            .translationY(0f)
            .alpha(1f)
            .setDuration(150)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    discoverContainer.visibility = View.VISIBLE
                }
            })
    }

    @Suppress("unused")
    fun exploreFragmentCallback(discover: Discover) {
        // Items without an xPoint are ignored. With an event, Main shows the point first and then
        // the event.
        val br = discover.xPoint ?: return
        val event = discover.event
        if (event == null) {
            main.showXPoint(br)
        } else {
            main.showXPointThenEvent(br, event)
        }
    }

    @Suppress("unused")
    fun exploreFragmentBack() {
        childFragmentManager.popBackStack()
    }

    override fun onDestroyView() {
        disposables.clear()
        // Pairs with the registerReceiver call in onCreateView, so broadcasts stop reaching a
        // fragment that has no views.
        requireActivity().unregisterReceiver(broadcastReceiver)
        super.onDestroyView()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * visible=false, used for LOAD_CITIES_SUCCESS, reloads without hiding the current feed. A null
     * last argument asks for the first page. The list is cleared only on success, so
     * dataSourceLoadSuccess then takes its first-page branch.
     */
    private fun refresh(visible: Boolean) {
        val context = context ?: return
        if (viewModel.city == null) return

        if (visible) {
            progress.visibility = View.VISIBLE
            message.visibility = View.VISIBLE
            feed.visibility = View.INVISIBLE
            newPost.visibility = View.INVISIBLE
            message.text = context.getString(R.string.discover_loading)
        }

        viewModel.requestFeed(
            {
                submitList.clear()
                dataSourceLoadSuccess(it)
            },
            ::dataSourceLoadError,
            null
        )
    }

    /**
     * An empty submitList means a first page: it either shows the "nothing" message or fills the
     * list and adds a placeholder when hasMore is set. Otherwise the new items go in before the
     * placeholder. For example, 3 items plus the placeholder (size 4) and a page of 2 with hasMore
     * put the new items at index 3 and the placeholder at index 5.
     */
    private fun dataSourceLoadSuccess(data: DiscoverList) {
        progress.visibility = View.GONE
        newPost.visibility = View.VISIBLE

        val newData = data.data

        if (submitList.isEmpty()) {
            if (newData.isEmpty()) {
                message.visibility = View.VISIBLE
                feed.visibility = View.INVISIBLE
                message.text = getString(R.string.nothing_to_discover)
                return
            }
            message.visibility = View.GONE
            feed.visibility = View.VISIBLE
            val dataSource = createDataSource(newData)
            submitList.addAll(dataSource)
            if (data.hasMore) {
                submitList.add(DiscoverPresenter(null, null))
            }
        } else {
            if (newData.isEmpty()) {
                showMessage("No more new places")
                return
            }
            val dataSource = createDataSource(newData)
            if (data.hasMore) {
                val position = submitList.size - 1 // position of the show more item
                submitList.addAll(position, dataSource)
            } else {
                // Without more pages, the previous placeholder at the end is dropped and the new
                // items take its place at the tail.
                submitList.removeAt(submitList.lastIndex)
                submitList.addAll(dataSource)
            }

            val context = requireContext()
            // Uses a stored flag, so showDiscover is signalled only once per install, after the
            // first later page loads.
            if (!Preference.isDiscoverWasShown(context)) {
                Preference.setDiscoverWasShown(context, true)
                viewModel.showDiscover.onNext(Any())
            }
        }
        val city = viewModel.city
        txtCityTitle.text = city?.city
        adapter.submitList(submitList.toList())
    }

    private fun createDataSource(dataSource: List<Discover>): List<DiscoverPresenter> {
        return dataSource.map {
            // The image is the event's low-quality image, or null for items without an event.
            DiscoverPresenter(it, it.event?.lowQualityImage)
        }
    }

    /**
     * Text is set only for unknown-host errors and HTTP 503. Any other error leaves the previous
     * message, such as "loading", in place. The retry after 10 seconds always reloads from the
     * first page, even when a later page failed, and is skipped if the view is already gone.
     */
    private fun dataSourceLoadError(error: Throwable) {
        message.visibility = View.VISIBLE
        feed.visibility = View.INVISIBLE
        progress.visibility = View.GONE
        newPost.visibility = View.VISIBLE
        if (error is UnknownHostException) {
            message.text = getString(R.string.no_network_connection)
        } else if (error is HttpException) {
            if (error.code() == 503) {
                message.text = getString(R.string.an_error_occurred_while_processing_the_request)
            }
        }
        error.printStackTrace()
        view?.postDelayed(
            { refresh(true) },
            (10 * 1000).toLong()
        )
    }

    /**
     * The checks run in order: null loads more, then a post wins over a point, and items with
     * neither a post nor a point do nothing.
     */
    private fun onClick(value: Discover?) {
        if (value == null) {
            // show more
            loadMore()
            return
        }
        if (value.post != null) {
            main.showPost(value.post)
            return
        }
        val br = value.xPoint
        if (br != null) {
            val event = value.event
            if (event == null) {
                main.showXPoint(br)
            } else {
                main.showXPointThenEvent(br, event)
            }
        }
    }

    private fun loadMore() {
        // With fewer than 2 entries, no next page is requested. One item plus the placeholder
        // makes 2.
        if (submitList.size >= 2) {
            // The entry before the placeholder is the last real item. Its payload goes where
            // refresh passes null, so it marks where the next page should start.
            val value = submitList[submitList.size - 2]
            viewModel.requestFeed(
                ::dataSourceLoadSuccess,
                ::dataSourceLoadError,
                value.payload
            )
        } else {
            showMessage("No more new places")
        }
    }

    private fun openCityList(view: View) {
        val cities = viewModel.citiesNear
        // While no nearby cities are loaded, the dialog opens with an empty list.
        DiscoverCitiesDialog(cities ?: listOf(), ::onCitySelected)
            .show(childFragmentManager, null)
    }

    /**
     * The choice is saved as the last discover city before the city request starts. It is then
     * emitted on cityObservable to anyone listening to the shared view model.
     */
    private fun onCitySelected(selectedCity: City) {
        val context = requireContext()
        Preference.setDiscoverLastCity(context, selectedCity)
        viewModel.startCityRequest(selectedCity.lat, selectedCity.lon)
        viewModel.cityObservable.onNext(selectedCity)
    }

    /**
     * Success reloads the feed quietly. An error or an empty result shows a message and asks for
     * cities again after 10 seconds. Any other status is ignored.
     */
    private fun onStatusChanged(status: DiscoverStatus) {
        when (status) {
            DiscoverStatus.LOAD_CITIES_SUCCESS -> {
                refresh(false)
            }
            DiscoverStatus.WELCOME -> {
                progress.visibility = View.GONE
                newPost.visibility = View.VISIBLE
                message.text = getString(
                    R.string.discover_welcome,
                    getString(R.string.product_name)
                )
            }
            DiscoverStatus.LOAD_CITIES_ERROR -> {
                message.text = getString(R.string.no_network_connection)
                message.visibility = View.VISIBLE
                feed.visibility = View.INVISIBLE
                // requireView throws if the view has already been destroyed when this status
                // arrives.
                requireView().postDelayed(
                    { viewModel.cityRequest() },
                    (10 * 1000).toLong()
                )
            }
            DiscoverStatus.LOAD_CITIES_EMPTY -> {
                message.text = "No cities near your location"
                message.visibility = View.VISIBLE
                feed.visibility = View.INVISIBLE
                requireView().postDelayed(
                    { viewModel.cityRequest() },
                    (10 * 1000).toLong()
                )
            }
            else -> {}
        }
    }

    /**
     * Only logs the error. After onError the status subscription has ended, so no more status
     * changes reach this fragment until its view is created again.
     */
    fun onError(error: Throwable) {
        error.printStackTrace()
    }
}
