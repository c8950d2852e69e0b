/*
 * Shows a paged, vertical explore feed inside a DiscoverFragment, loading pages through the
 * activity-scoped DiscoverViewModel with the key and super_type arguments. onCreateView requests
 * page 1, and each result goes to onLoadExploreSuccess, which merges it into submitListExplore and
 * submits a copy to ExploreAdapter. Tapping the trailing null presenter calls loadMoreExplore,
 * which asks for the page after the last one received. Taps on a real item or on the back view are
 * forwarded to the parent fragment. An empty-state view replaces the feed when nothing has loaded.
 */
package discover.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import discover.DiscoverViewModel
import discover.models.Discover
import discover.models.DiscoverPresenter
import discover.models.ExploreList
import discover.recycler_view.ExploreItemDecoration
import discover.recycler_view.ExploreAdapter

import fragments.BaseFragment

import net.talrolor.xmap.R

import java.util.UUID

class ExploreFragment : BaseFragment() {

    private lateinit var viewModel: DiscoverViewModel

    /**
     * Null when the host is not a DiscoverFragment, in which case back and item taps do nothing.
     */
    private var parent: DiscoverFragment? = null

    private lateinit var exploreFeed: RecyclerView
    private val adapterExplore = ExploreAdapter { onClickExplore(it) }
    private lateinit var text_view: View

    /**
     * Last page received; its pageNumber is the base for the next load-more request.
     */
    private var exploreList: ExploreList? = null

    /**
     * Rows shown in the feed, ending with a null presenter while more pages exist; each page is
     * merged here before a copy is submitted.
     */
    private val submitListExplore = mutableListOf<DiscoverPresenter>()

    private var key: String = ""
    private var super_type: String = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        parent = parentFragment as? DiscoverFragment
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to the activity, so the same view model instance is shared with other fragments
        // of that activity.
        viewModel = ViewModelProviders.of(requireActivity()).get(DiscoverViewModel::class.java)

        val view = inflater.inflate(R.layout.layout_explore, container, false)

        // Missing arguments fall back to empty strings, which are still passed to every feed
        // request.
        key = arguments?.getString("key") ?: ""
        super_type = arguments?.getString("super_type") ?: ""

        val back = view.findViewById<View>(R.id.back)
        back.setOnClickListener { on_back(it) }

        exploreFeed = view.findViewById(R.id.explore_feed)
        text_view = view.findViewById(R.id.text_view)
        text_view.visibility = View.GONE

        exploreFeed.adapter = adapterExplore
        exploreFeed.setHasFixedSize(true)
        exploreFeed.addItemDecoration(ExploreItemDecoration(view.context))
        exploreFeed.layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)


        viewModel.loadExploreFeed(
            { onLoadExploreSuccess(it) },
            { onLoadExploreError(it) },
            1,
            key, super_type
        )



        return view

    }


    private fun on_back(view: View) {
        parent?.exploreFragmentBack()
    }


    private fun onLoadExploreSuccess(exploreList: ExploreList) {
        this.exploreList = exploreList
        val pageData = exploreList.pageData
        // On the first successful load, an empty page shows the empty-state view instead of the
        // feed.
        if (submitListExplore.isEmpty()) {
            if (pageData.isEmpty()) {
                text_view.visibility = View.VISIBLE
                exploreFeed.visibility = View.GONE
                return
            } else {
                text_view.visibility = View.GONE
                exploreFeed.visibility = View.VISIBLE
                val presenterList = createDataSource1(pageData)
                submitListExplore.addAll(presenterList)
                // An empty presenter is the "load more" item at the end of the list
                if (exploreList.hasMore) {
                    submitListExplore.add(DiscoverPresenter(null, null))
                }
            }
        } else {
            exploreFeed.visibility = View.VISIBLE
            text_view.visibility = View.GONE
            if (pageData.isEmpty()) {
                // With no new items, only the last row is rebound and nothing is submitted.
                val index = submitListExplore.size - 1
                adapterExplore.notifyItemChanged(index)
                showMessage("No more explore items")
                return
            } else {
                val presenterList = createDataSource1(pageData)
                // A page 1 result replaces everything already shown rather than appending to it.
                if (exploreList.pageNumber == 1) {
                    submitListExplore.clear()
                    submitListExplore.addAll(presenterList)
                    if (exploreList.hasMore) {
                        submitListExplore.add(DiscoverPresenter(null, null))
                    }
                } else {

                    if (exploreList.hasMore) {
                        // Insert before the trailing load-more row so it stays last; for example,
                        // with 10 items plus load-more (size 11), page 2 goes in at index 10.
                        val index = submitListExplore.size - 1
                        submitListExplore.addAll(index, presenterList)

                    } else {
                        // On the last page, the load-more row is dropped before the new items are
                        // appended.
                        submitListExplore.removeAt(submitListExplore.lastIndex)
                        submitListExplore.addAll(presenterList)
                    }
                }

            }
        }
        // Submits a copy so later edits to submitListExplore do not change the list the adapter
        // holds.
        adapterExplore.submitList(submitListExplore.toList())
    }

    private fun onLoadExploreError(error: Throwable) {
        error.printStackTrace()
        // The empty-state view appears only when the very first load fails.
        if (submitListExplore.isEmpty()) {
            text_view.visibility = View.VISIBLE
            exploreFeed.visibility = View.GONE
        } else {
            // Rebind the last row so the load-more item can be tapped again.
            adapterExplore.notifyItemChanged(submitListExplore.size - 1)
        }
        showMessage("Could not load explore items")
    }

    /**
     * A null Discover comes from the load-more row.
     */
    private fun onClickExplore(discover: Discover?) {
        if (discover == null) {
            loadMoreExplore()
        } else {
            parent?.exploreFragmentCallback(discover)
        }
    }


    private fun loadMoreExplore() {
        val pageNumber = exploreList?.pageNumber
        // No page has been received yet, so there is nothing to continue from.
        if (pageNumber == null) {
            showMessage("No more explore items")
        } else {
            viewModel.loadExploreFeed(
                { onLoadExploreSuccess(it) },
                { onLoadExploreError(it) },
                pageNumber + 1,
                key, super_type
            )
        }
    }


    private fun createDataSource1(dataSource: List<Discover>): List<DiscoverPresenter> {
        // Overwrites each item's id with a new random UUID, so items that arrive again get ids
        // that differ from earlier ones.
        dataSource.onEach { it.id = UUID.randomUUID().toString() }
        // The image is the event's lowQualityImage, or null when the item has no event.
        return dataSource.map { DiscoverPresenter(it, it.event?.lowQualityImage) }
    }
}
