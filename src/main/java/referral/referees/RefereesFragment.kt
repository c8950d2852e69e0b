/*
 * Shows a list of referees in a RecyclerView, taking the list either from the fragment arguments
 * or from a repository request keyed by the stored username. Tapping an item asks the parent's
 * BottomSheetController to show either a contact profile or a new RefereesFragment built from that
 * item's own sub-list, so pages stack as a drill-down. The single disposable links loadDataSource
 * to onDestroy, and the appear and leave callbacks toggle nested scrolling, whose state survives
 * recreation through onSaveInstanceState.
 */
package referral.referees

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson

import entities.data.common.User

import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.CommonFrontController
import fragments.bottom.contracts.SupportBottomSheet
import fragments.profile.ProfileContactBottomFragment

import io.reactivex.disposables.Disposable

import java.net.UnknownHostException

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.RequestBody

import utils.Preference
import utils.Repository
import utils.RxHelper

class RefereesFragment : Fragment(), SupportBottomSheet {

    /**
     * Argument key shared by the read in onCreateView and the write in showReferees.
     */
    companion object {
        const val referees = "referees"
    }

    private var disposable: Disposable? = null

    private var recyclerView: RecyclerView? = null
    private var progressLayout: View? = null
    private var progress: ContentLoadingProgressBar? = null
    private var message: MaterialTextView? = null

    private var adapter: RefereesAdapter? = null
    private var dataSource: List<Referee>? = null

    private var bottomSheetController: BottomSheetController? = null

    /**
     * The host must be a parent fragment that implements BottomSheetController; otherwise this
     * cast throws while attaching.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        bottomSheetController = parentFragment as BottomSheetController
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.layout_referees, container, false)
        recyclerView = view.findViewById(R.id.recyclerView)
        progressLayout = view.findViewById(R.id.progressLayout)
        message = view.findViewById(mlib.R.id.message)

        progress = view.findViewById(net.talrolor.calldoctors.R.id.progress)

        val adapter = RefereesAdapter(::showProfile, ::showReferees).also {
            this.adapter = it
        }

        recyclerView?.let {
            it.adapter = adapter
            it.layoutManager = LinearLayoutManager(view.context)

            // With no saved state, nested scrolling starts enabled; after recreation it restores
            // the value saved in onSaveInstanceState.
            it.isNestedScrollingEnabled = savedInstanceState?.getBoolean(
                "isNestedScrollingEnabled", true
            ) ?: true
        }

        // A list in the arguments means this page was opened by showReferees, so the network
        // request is skipped.
        val referees = arguments?.getParcelableArrayList<Referee>(RefereesFragment.referees)
        if (referees == null) {
            loadDataSource(view.context)
        } else dataSourceLoadSuccess(referees)

        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        recyclerView?.also {
            outState.putBoolean("isNestedScrollingEnabled", it.isNestedScrollingEnabled)
        }
    }

    private fun loadDataSource(context: Context) {
        val name = Preference.getUsername(context)

        val body = mapOf("name" to name)
        val bodyJson = Gson().toJson(body)
        val requestBody = RequestBody.create(
            MediaType.parse("application/json"), bodyJson
        )

        // Any earlier request is disposed first, so only one subscription can deliver results to
        // the views.
        disposable?.dispose()
        disposable = Repository.MyArea.getInstance().myReferees(requestBody)
            .compose(RxHelper().singleTransformer()).subscribe(
                this::dataSourceLoadSuccess, this::dataSourceLoadError
            )
    }

    /**
     * For an empty list, the progress layout stays visible, with the spinner hidden and the empty
     * message shown. For a non-empty list, the whole layout is hidden. The adapter receives the
     * list in both cases.
     */
    private fun dataSourceLoadSuccess(referees: ArrayList<Referee>) {
        dataSource = referees

        if (dataSource.isNullOrEmpty()) {
            progress?.visibility = View.GONE
            message?.text = getString(R.string.no_referees_yet)
        } else progressLayout?.visibility = View.GONE

        adapter?.submitList(dataSource)
    }

    /**
     * A failure shows the same empty-state text as an empty result. Only UnknownHostException also
     * shows a snackbar, and only while the view still exists.
     */
    private fun dataSourceLoadError(ex: Throwable) {
        progress?.visibility = View.GONE
        message?.text = getString(R.string.no_referees_yet)

        if (ex is UnknownHostException) {
            view?.let {
                Snackbar.make(
                    it, R.string.no_network_connection, Snackbar.LENGTH_SHORT
                ).show()
            }
        } else ex.printStackTrace()
    }

    /**
     * The profile sheet receives a User built from just the username and logo URL of the nested
     * referee.
     */
    private fun showProfile(referee: Referee) {
        val user = User(
            username = referee.referee.username,
            logoUrl = referee.referee.logoUrl
        )
        val bundleFrag = Bundle().apply {
            putParcelable("user", user)
        }

        val bottomFrag = ProfileContactBottomFragment().apply {
            arguments = bundleFrag
        }

        bottomSheetController?.let {
            it.showFragment(bottomFrag)
        }
    }

    /**
     * Items whose sub-list is null or empty open nothing, which ends the drill-down at leaf
     * referees.
     */
    private fun showReferees(referee: Referee) {
        val referees = referee.referees
        if (referees.isNullOrEmpty()) return

        val bundleFrag = Bundle().apply {
            putParcelableArrayList("referees", referee.referees)
        }

        val bottomFrag = RefereesFragment().apply {
            arguments = bundleFrag
        }

        bottomSheetController?.let {
            it.showFragment(bottomFrag)
        }
    }

    /**
     * Disposes the pending request, so neither callback runs after destruction.
     */
    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    override fun getTitle(): String? = null

    override fun showDivider(): Boolean = true

    /**
     * Only the page currently shown in the bottom sheet scrolls nested; leave turns this off when
     * the page is covered.
     */
    override fun appear() {
        recyclerView?.isNestedScrollingEnabled = true
    }

    override fun leave() {
        recyclerView?.isNestedScrollingEnabled = false
    }

    /**
     * Always allows the sheet to finish this page.
     */
    override fun canFinish(): Boolean {
        return true
    }

    override fun caught(action: String, data: Bundle?) {
        // nothing here
    }
}
