/*
 * Shows an editable list of site URLs in one step of a multi-step flow, with edits shared through
 * an activity-scoped MeOnMapViewModel. onCreateView builds the adapter over the mutable dataSource
 * list, so the fragment and adapter always see the same rows. onViewCreated then fills that list
 * from the view model's saved URLs. The adapter reports URL validity through a callback that
 * toggles the view model's isSaveEnable, and reports deletions as positions on a PublishSubject.
 * bindData hands the current list back to the view model.
 */
package eltavex.fragments.create

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textview.MaterialTextView

import components.MarginItemDecoration

import constants.Constants

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import java.net.URLEncoder

import eltavex.fragments.MeOnMapBaseFragment
import eltavex.view_models.MeOnMapViewModel

import net.talrolor.xmap.R

import utils.Preference

import zenrolor.adapters.XSiteAdapter
import zenrolor.adapters.XSiteAdapterCallback
import zenrolor.adapters.XSitePresenter
import zenrolor.models.XSites

class MeOnMapStepFourFragment : MeOnMapBaseFragment() {

    companion object {
        fun newInstance(): MeOnMapStepFourFragment {
            return MeOnMapStepFourFragment()
        }
    }

    private lateinit var recyclerXSites: RecyclerView
    private lateinit var btnAddXSite: AppCompatImageButton
    private lateinit var txtXSiteInfo: MaterialTextView
    private var meOnMapViewModel: MeOnMapViewModel? = null
    private var adapterX: XSiteAdapter? = null
    private var xSites: XSites? = null
    val disposables = CompositeDisposable()
    /**
     * Used as the prefix for this fragment's log messages.
     */
    var className = MeOnMapStepFourFragment::class.java.simpleName

    /**
     * The adapter holds this same list instance, so every change made here must be followed by a
     * matching notify call on the adapter.
     */
    private var dataSource: MutableList<XSitePresenter> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_create_business_six_fragment, container, false)
        findViews(view)
        // With no attached activity, no view is returned, so the adapter and listeners below are
        // never set up.
        val activity: FragmentActivity = activity ?: return null
        activity.setTitle(resources.getString(R.string.x_site))
        meOnMapViewModel = ViewModelProviders.of(activity).get(MeOnMapViewModel::class.java)
        btnAddXSite.setOnClickListener {
            // A blank, not-yet-valid row is appended only while the adapter reports every row
            // valid. For example, with 3 rows the new row lands at index 3, which is size - 1
            // after the add, and the list scrolls there.
            if (adapterX?.isAllValid() == true) {
                dataSource.add(XSitePresenter("", isValid = false, justAdded = true))
                adapterX?.notifyItemInserted(dataSource.size - 1)
                recyclerXSites.layoutManager?.scrollToPosition(dataSource.size - 1)
            }
        }

        // The adapter emits the position of a row to delete here. The subscription is held in
        // disposables and ends in onDestroyView.
        val deletingSubject: PublishSubject<Int> = PublishSubject.create()
        disposables.add(deletingSubject.subscribe({ onSuccessDeletingItem(it) }
        ) { error -> onErrorDeletingItem(error) })

        adapterX = XSiteAdapter(dataSource,
            deletingSubject,
            getString(R.string.validate_false_website_short),
            object : XSiteAdapterCallback {
                // Saving is enabled only when a valid URL has actually changed, and any invalid
                // URL disables it.
                override fun onValidURL(url: String, isChanged: Boolean, position: Int) {
                    meOnMapViewModel!!.isSaveEnable = isChanged
                }

                override fun onInvalidURL() {
                    meOnMapViewModel!!.isSaveEnable = false
                }
            })
        recyclerXSites.layoutManager = LinearLayoutManager(view.context)
        recyclerXSites.adapter = adapterX
        // Dimension values are truncated to whole pixels for the spacing above and below each row.
        val marginTop = recyclerXSites.resources.getDimension(R.dimen.margin_small).toInt()
        val marginBottom = recyclerXSites.resources.getDimension(R.dimen.margin_default).toInt()
        recyclerXSites.addItemDecoration(MarginItemDecoration(marginTop, marginBottom))
        // Opens the web page for creating a new site, signed in with the current access token
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(p0: View) {
                // The access token is inserted into the query as it is, while the redirect URL is
                // percent-encoded with UTF-8 so its own query characters stay inside the
                // parameter.
                val url = "https://id.mapservice.example/identity/wv/auth?token=${
                    Preference.getAccessToken(activity)
                }&redirecturl=${URLEncoder.encode("https://cloud.mapservice.example/?modal=createbundle", "utf-8")}"
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                startActivity(intent)
            }
        }
        val oneHere = getString(R.string.create_one_here)
        val weekInfo = getString(R.string.x_site_create_info) + " " + oneHere
        val spanTxt = SpannableString(weekInfo)
        // The span covers only the trailing "create one here" text. For example, an info text of
        // length 4, a space and a link text of length 4 give a 9-character string, and the span
        // runs from 5 to 9.
        spanTxt.setSpan(clickableSpan, weekInfo.length - oneHere.length, weekInfo.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        txtXSiteInfo.text = spanTxt
        // Without LinkMovementMethod the ClickableSpan never receives taps, and the transparent
        // highlight hides the pressed-link background.
        txtXSiteInfo.movementMethod = LinkMovementMethod.getInstance()
        txtXSiteInfo.highlightColor = Color.TRANSPARENT
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (activity != null) {
            // This relies on onCreateView having set meOnMapViewModel. Saved URLs replace the rows
            // only when the list is non-empty, and each URL becomes a valid row that is not marked
            // as just added.
            meOnMapViewModel!!.xSites?.run {
                if (!urls.isNullOrEmpty()) {
                    xSites = this
                    dataSource.clear()
                    dataSource.addAll(urls
                        .map { zenrolor.adapters.XSitePresenter(it, isValid = true, justAdded = false) })
                    adapterX?.notifyDataSetChanged()
                }
            }

        }
    }

    override fun onDestroyView() {
        // clear() disposes the subscription but keeps the container usable, so a recreated view
        // can add new subscriptions.
        disposables.clear()
        super.onDestroyView()
    }

    fun bindData() {
        // This passes the live list, including any rows that are still invalid or blank.
        meOnMapViewModel?.bindStepXSite(dataSource)
    }

    private fun findViews(view: View) {
        recyclerXSites = view.findViewById(R.id.recycler_x_sites)
        btnAddXSite = view.findViewById(R.id.img_add_x_site)
        txtXSiteInfo = view.findViewById(R.id.txt_x_site_info)
    }

    private fun onErrorDeletingItem(error: Throwable) {
        Log.e(Constants.GLOBAL_TAG, className + ".onErrorDeletingItem " + error.localizedMessage)
    }

    /**
     * removeAt shifts the later rows down, so the range change rebinds them from the removed
     * position onward. An out-of-range position throws; the exception is caught and only logged,
     * and saving stays unchanged.
     */
    private fun onSuccessDeletingItem(position: Int) {
        try {
            dataSource.removeAt(position)
            adapterX?.notifyItemRemoved(position)
            adapterX?.notifyItemRangeChanged(position, dataSource.size)
            meOnMapViewModel?.isSaveEnable = true
        } catch (e: Exception) {
            Log.e(Constants.GLOBAL_TAG, "$className.onSuccessDeletingItem, ${e.localizedMessage}")
        }
    }
}
