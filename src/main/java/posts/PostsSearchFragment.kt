/*
 * Shows posts found in a map area described by a SearchQuery, and lets the user edit the keywords.
 * The query comes in through newInstance's arguments and is read in onCreateView, which runs one
 * search at once. Later edits go through the handler and runnable, so a search runs only 500 ms
 * after the last keystroke. Each search sends a JSON body built from the query's bounds and the
 * current text, keeps only the newest subscription, and on success shows a PostAdapter whose items
 * open PostDetailsFragment.
 */
package posts

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import authentication.signin.AuthenticationActivity

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonObject

import core.MyArea

import entities.data.applications.SearchQuery
import entities.data.applications.SearchResult

import fragments.BaseFragment

import io.reactivex.disposables.Disposable

import java.net.UnknownHostException

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.RequestBody

import utils.Repository
import utils.RxHelper
import utils.Utils

class PostsSearchFragment : BaseFragment() {

    /**
     * The text watcher and onDestroy share this handler and runnable. The same runnable instance
     * must be used so that removeCallbacks can cancel a pending search.
     */
    private val handler = Handler()
    private val runnable = Runnable {
        requestPosts()
    }

    companion object {
        /**
         * The bundle key "searchQuery" must match the one read in onCreateView, which uses the
         * query with !!. So the fragment has to be built here.
         */
        fun newInstance(searchQuery: SearchQuery): PostsSearchFragment {
            val fragment = PostsSearchFragment()

            val bundle = Bundle()
            bundle.putParcelable("searchQuery", searchQuery)
            fragment.arguments = bundle

            return fragment
        }
    }

    private var searchQuery: SearchQuery? = null

    private lateinit var postsRecycle: RecyclerView
    private lateinit var searchBar: TextInputEditText
    private lateinit var cleanSearch: View

    /**
     * Holds the current search subscription so that a new search or onDestroy can dispose of it.
     */
    private var disposable: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_post_search, container, false)

        searchQuery = arguments?.getParcelable("searchQuery")

        searchBar = view.findViewById(net.talrolor.calldoctors.R.id.searchBar)
        cleanSearch = view.findViewById(net.talrolor.calldoctors.R.id.cleanSearch)
        postsRecycle = view.findViewById(R.id.posts_recycle)

        searchBar.setOnClickListener(this::onClickSearchBar)
        cleanSearch.setOnClickListener(this::onClickCleanSearch)

        postsRecycle.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The text is set before the watcher is added below, so this first fill schedules no
        // delayed search on top of the direct call at the end.
        searchBar.setText(searchQuery!!.keywords)

        searchBar.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Typing "abc" quickly cancels and reposts twice, so only one request runs, 500 ms
                // after "c".
                handler.removeCallbacks(runnable)
                handler.postDelayed(runnable, 500)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // Signed-in users go straight to a new post. Everyone else is sent to
        // AuthenticationActivity instead.
        view.findViewById<View>(R.id.btn_new_post).setOnClickListener {
            if (MyArea.isAuthenticated()) {
                Utils.launchNewPost(requireActivity())
            } else {
                val intent = Intent(requireContext(), AuthenticationActivity::class.java)
                startActivity(intent)
            }
        }

        requestPosts()

        return view
    }

    private fun onClickCleanSearch(view: View) {
        // This goes through the text watcher, so clearing the text also starts a search with empty
        // keywords 500 ms later.
        searchBar.setText("");
    }

    override fun onDestroy() {
        // Stops a pending delayed search from running on a destroyed fragment, and drops any
        // result still in flight.
        handler.removeCallbacks(runnable)
        if (disposable != null) disposable!!.dispose()
        super.onDestroy()
    }

    private fun onClickSearchBar(view: View) {

    }

    private fun requestPosts() {
        val searchQuery: SearchQuery? = this.searchQuery ?: return

        // nel[latitute,longtitude], swl[latitute, longtitude],  center[latitude, longtitude]
        val requestJson = JsonObject()
        val nel = JsonObject()
        nel.addProperty("lat", searchQuery!!.nelat)
        nel.addProperty("lon", searchQuery.nelon)
        val swl = JsonObject()
        swl.addProperty("lat", searchQuery.swlat)
        swl.addProperty("lon", searchQuery.swlon)
        val center = JsonObject()
        center.addProperty("lat", 0)
        center.addProperty("lon", 0)

        // Keywords come from the live search bar text, not from searchQuery.keywords, so the
        // user's edits take effect.
        requestJson.addProperty("keywords", searchBar.text.toString())
        requestJson.addProperty("zoomlevel", searchQuery.zoomlv)
        requestJson.add("northeast", nel)
        requestJson.add("southwest", swl)
        requestJson.add("center", center)
        requestJson.addProperty("filter_by_viewtype", 4)
        requestJson.addProperty("maxresults", 30)

        val requestBody = RequestBody.create(MediaType.parse("application/json"), requestJson.toString())
        // The previous search is disposed first, so a slower earlier response can't replace the
        // adapter after a newer one.
        this.disposable?.dispose()
        val disposable = Repository.MyArea.getInstance()
            .searchApplicationByArea(requestBody)
            .compose(RxHelper().singleTransformer())
            .subscribe({ onSearchSuccess(it) }, { onSearchError(it) })
        this.disposable = disposable
    }

    private fun onSearchSuccess(result: SearchResult) {
        // Each result gets a fresh adapter that replaces the old list. Selecting an item needs the
        // host activity to be a PostsActivity.
        postsRecycle.adapter = PostAdapter(result.results, { data ->
            // onSelected Post Details

            val post = data.post!!
            val fragment = PostDetailsFragment.newInstance(post)

            (activity as PostsActivity).addFragment(fragment)
        })
    }

    private fun onSearchError(it: Throwable) {
        // An UnknownHostException means the host name could not be resolved, and it is shown with
        // the no-network layout. The dialog is skipped if the fragment is no longer attached.
        if (it is UnknownHostException) {
            context?.let { c ->
                val builder: MaterialAlertDialogBuilder = MaterialAlertDialogBuilder(c)
                builder.setView(R.layout.layout_no_network_connection)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, DismissNetworkErrorListener)
                    .create()
                    .show()
            }
        } else {
            // Any other failure is passed to BaseFragment's showMessage.
            showMessage(it)
        }
    }
}
