/*
 * Lists the user's referrers in a bottom sheet whose parent fragment must implement
 * BottomSheetController. onCreateView sets up the list and starts the request, and the Rx chain
 * then passes the result to either the success handler or the error handler. These handlers update
 * the progress and message area and give presenters to the adapter. Tapping a row opens a profile
 * sheet through the controller, and the controller's appear and leave calls switch nested
 * scrolling on and off.
 */
package referral.referrers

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

import entities.data.common.User

import fragments.bottom.contracts.BottomSheetController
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

class ReferrersFragment: Fragment(), SupportBottomSheet {

    private var bottomSheetController: BottomSheetController? = null

    private var disposable: Disposable? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: ReferrersAdapter? = null
    private var progressLayout: View? = null
    private var message: MaterialTextView? = null
    private var progress: ContentLoadingProgressBar? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This cast throws if there is no parent fragment or if the parent does not implement
        // BottomSheetController.
        bottomSheetController = parentFragment as BottomSheetController
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.layout_referrers, container, false)
        recyclerView = layout.findViewById(R.id.recyclerView)
        progressLayout = layout.findViewById(R.id.progressLayout)
        message = layout.findViewById(mlib.R.id.message)
        progress = layout.findViewById(net.talrolor.calldoctors.R.id.progress)
        adapter = ReferrersAdapter { onReferrerSelected(it) }
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(layout.context)
        // With no saved state, null != false gives true, so scrolling starts enabled; after
        // recreation, the value stored by onSaveInstanceState is used.
        recyclerView?.isNestedScrollingEnabled = savedInstanceState?.getBoolean("isNestedScrollingEnabled", true) != false
        loadDataSource()
        return layout
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        recyclerView?.let { outState.putBoolean("isNestedScrollingEnabled", it.isNestedScrollingEnabled) }
    }

    private fun loadDataSource() {
        // Sends an empty JSON object as the body, and disposes of any earlier subscription so that
        // only the newest request delivers a result.
        val body = RequestBody.create(MediaType.parse("application/json"), "{}")
        disposable?.dispose()
        disposable = Repository.MyArea.instance.myReferrers(body)
            .compose(RxHelper().singleTransformer())
            .subscribe({
                dataSourceLoadSuccess(it)
            },{
                dataSourceLoadError(it)
            })
    }

    private fun dataSourceLoadSuccess(dataSource: List<Referrer>) {
        // Returns early when the fragment is detached, because Preference needs a context.
        val context = context ?: return
        // With an empty list, only the progress bar is hidden so the layout can show the
        // no-referrers message; otherwise the whole progress area is hidden.
        if (dataSource.isEmpty()) {
            progress?.visibility = View.GONE
            message?.text = getString(R.string.no_referrers_yet)
        } else progressLayout?.visibility = View.GONE
        val username = Preference.getUsername(context)
        // Compares usernames ignoring case, so "Ann" and "ann" mark the referrer as immediate.
        val list = dataSource.map { referrer ->
            ReferrerPresenter(referrer, referrer.username.equals(username, true))
        }
        adapter?.submitList(list)
    }

    private fun dataSourceLoadError(error: Throwable) {
        progress?.visibility = View.GONE
        message?.text = getString(R.string.no_referrers_yet)
        // A failed host lookup shows a short network message, and other errors are only printed.
        if (error is UnknownHostException) {
            view?.let { Snackbar.make(it, R.string.no_network_connection, Snackbar.LENGTH_SHORT).show() }
        } else error.printStackTrace()
    }

    private fun onReferrerSelected(referrer: Referrer) {
        // Builds a User with only the username and logo URL filled in, which the profile sheet
        // receives under the "user" key.
        val user = User("", null, referrer.username, null, null, null, null, referrer.logoUrl, null, 0.0, 0.0, 0, 0, null)
        val bundle = Bundle()
        bundle.putParcelable("user", user)
        val fragment = ProfileContactBottomFragment()
        fragment.arguments = bundle
        bottomSheetController?.showFragment(fragment)
    }

    override fun onDestroy() {
        // Disposes of the pending request so no handler runs after the fragment is destroyed.
        disposable?.dispose()
        super.onDestroy()
    }

    override fun appear() {
        recyclerView?.isNestedScrollingEnabled = true
    }

    override fun leave() {
        recyclerView?.isNestedScrollingEnabled = false
    }

    override fun canFinish() = true

    override fun caught(action: String, data: Bundle?) {
    }

    override fun getTitle(): String? = null

    override fun showDivider() = true
}
