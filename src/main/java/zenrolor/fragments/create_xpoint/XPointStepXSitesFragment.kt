/*
 * Edits a list of site URLs for one step of a multi-step form, shown in a RecyclerView whose
 * adapter shares the fragment's mutable list of presenters. The add button appends a blank row
 * only when the current rows validate, and the adapter reports row deletions back through a
 * PublishSubject, whose handler removes them from the shared list. URLs held in the view model
 * replace the rows when present, and addInfoToViewModel writes the current rows back. saveStep
 * sends the URLs as a JSON string nested inside a request body with the app id, and on success
 * hides progress, marks the view model edited and notifies the listener.
 */
package zenrolor.fragments.create_xpoint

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
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import components.MarginItemDecoration

import constants.Constants

import io.reactivex.subjects.PublishSubject

import java.net.URLEncoder

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import utils.Preference
import utils.Repository
import utils.RequestUtils
import utils.RxHelper

import zenrolor.adapters.XSiteAdapter
import zenrolor.adapters.XSitePresenter
import zenrolor.enums.LoadPage
import zenrolor.enums.StepType
import zenrolor.models.XSites

abstract class XPointStepXSitesFragment : XPointStepFragment() {

    override var className: String = XPointStepXSitesFragment::class.java.simpleName

    override var containerId: Int = R.id.container_step_six

    override var toolBarTitleResId: Int = R.string.x_sites_and_x_apps

    override var stepType: StepType = StepType.X_SITES

    /**
     * The adapter receives this same list instance, so every change here must be followed by a
     * notify call; onViewCreated refills it with clear and addAll instead of reassigning it, which
     * keeps the adapter's reference current.
     */
    private var dataSource: MutableList<XSitePresenter> = arrayListOf()

    private var adapter: XSiteAdapter? = null

    private lateinit var recyclerXSites: RecyclerView

    private lateinit var btnAddXSite: AppCompatImageButton

    private lateinit var txtXSiteInfo: MaterialTextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.layout_create_business_six_fragment, container, false)

        findViews(view)

        btnAddXSite.setOnClickListener {

            // The lambda reads adapter when clicked, so it sees the instance created further down;
            // with no adapter or any invalid row, no new row is added.
            if (null == adapter || !adapter!!.isAllValid())
                return@setOnClickListener

            // A new row starts with an empty URL and the opposite flag values from rows loaded out
            // of the view model.
            val newItem = XSitePresenter("", false, true)

            dataSource.add(newItem)

            // The new row is the last index, e.g. three existing rows put it at index 3, which is
            // also the scroll target.
            adapter?.notifyItemInserted(dataSource.size - 1)

            val layoutManager = recyclerXSites.layoutManager
            layoutManager?.scrollToPosition(dataSource.size - 1)
        }

        // The adapter emits the position of a row to remove; the subscription sits in disposables
        // so it is released together with the fragment's other subscriptions.
        val deleteSubject = PublishSubject.create<Int>()
        disposables.add(
                deleteSubject.subscribe(
                        { position ->
                            onSuccessDeletingItem(position)
                        },
                        { error ->
                            onErrorDeletingItem(error)
                        }
                ))

        adapter = XSiteAdapter(
                dataSource = dataSource,
                removeItemSubject = deleteSubject,
                errorMessage = getString(R.string.validate_false_website_short)
        )

        recyclerXSites.layoutManager = LinearLayoutManager(view.context)
        recyclerXSites.adapter = adapter
        recyclerXSites.setHasFixedSize(true)

        val smallMargin = recyclerXSites.resources.getDimension(R.dimen.margin_small).toInt()
        val defaultMargin = recyclerXSites.resources.getDimension(R.dimen.margin_default).toInt()
        val itemDecoration = MarginItemDecoration(smallMargin, defaultMargin)
        recyclerXSites.addItemDecoration(itemDecoration)

        // Opens the web page for creating a bundle, authenticated with the stored access token
        val linkText = object: ClickableSpan() {
            override fun onClick(widget: View) {
                // The redirect address is URL-encoded so its own query characters stay inside the
                // redirecturl parameter value.
                val url = "https://id.vendor.example/identity/wv/auth?token=" + Preference.getAccessToken(context!!) +
                        "&redirecturl=" + URLEncoder.encode("https://cloud.vendor.example/?modal=createbundle", "utf-8")

                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                startActivity(intent)
            }
        }

        val createHere = getString(R.string.create_one_here)

        val completeText = getString(R.string.x_site_create_info) + " " + createHere
        val ss = SpannableString(completeText)

        // Only the trailing link text is clickable: with an info text of 20 characters and a link
        // text of 13, completeText is 34 long and the span covers 21 to 34.
        ss.setSpan(
                linkText,
                completeText.length - createHere.length,
                completeText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        txtXSiteInfo.text = ss
        // ClickableSpan only receives taps with a movement method like this one; the transparent
        // highlight hides the selection color on tap.
        txtXSiteInfo.movementMethod = LinkMovementMethod.getInstance()
        txtXSiteInfo.highlightColor = Color.TRANSPARENT

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let {
            viewModel.xSites.observe(viewLifecycleOwner, Observer {
                // Null or empty URL data leaves the current rows untouched.
                if (it.urls != null && it.urls!!.isNotEmpty()) {

                    val list = arrayListOf<XSitePresenter>()

                    it.urls!!.forEach({ url ->
                        list.add(XSitePresenter(url, true, false))
                    })

                    dataSource.clear()
                    dataSource.addAll(list)
                    adapter?.notifyDataSetChanged()
                }
            })
        }
    }

    private fun findViews(view: View) {
        recyclerXSites = view.findViewById<RecyclerView>(R.id.recycler_x_sites)
        btnAddXSite = view.findViewById<AppCompatImageButton>(R.id.img_add_x_site)
        txtXSiteInfo = view.findViewById<MaterialTextView>(R.id.txt_x_site_info)
    }

    private fun onErrorDeletingItem(error: Throwable) {
        Log.e(Constants.GLOBAL_TAG, "$className.onErrorDeletingItem ${error.localizedMessage}")
    }

    /**
     * Removing position 1 from five rows leaves four, so the range update covers positions 1
     * onward with count 4; a position out of range makes removeAt throw, which is logged with the
     * list unchanged.
     */
    private fun onSuccessDeletingItem(position: Int) {
        try {
            dataSource.removeAt(position)
            adapter?.notifyItemRemoved(position)
            adapter?.notifyItemRangeChanged(position, dataSource.size)
        } catch (e: Exception) {
            Log.e(Constants.GLOBAL_TAG, "$className.onSuccessDeletingItem, ${e.localizedMessage}")
        }
    }

    /**
     * Reports false while the adapter has not been created.
     */
    override fun validData(): Boolean = adapter?.isAllValid() ?: false

    override fun saveStep() {
        // Without a context or token the step returns before any progress indicator is shown.
        if (null == context) return

        val accessToken = Preference.getAccessToken(context!!)
        if (null == accessToken) return

        toggleProgress(LoadPage.SHOW_PROGRESS, getString(R.string.saving_step))

        val type = object : TypeToken<List<String>>() {}.type

        val array: JsonArray

        try {
            // Only the url of each row is serialized, in list order.
            val element = Gson().toJsonTree(dataSource.map { XSitePresenter -> XSitePresenter.url }, type)
            array = element.asJsonArray
        }catch (e: Exception) {
            return
        }

        // The URL object is turned into a string and stored as the "json" property, giving e.g.
        // {"appid": id, "json": "{\"urls\":[\"a\"]}"}.
        val bodyObtainJson = JsonObject()
        bodyObtainJson.add("urls", array)

        val strBody = bodyObtainJson.toString()

        val bodyJson = JsonObject()
        bodyJson.addProperty("appid", viewModel.id.value)
        bodyJson.addProperty("json", strBody)

        val body = RequestBody.create(MediaType.parse("application/json"), bodyJson.toString())

        // The access token goes in the header with the appnettoken prefix; failures go to the
        // inherited onError.
        disposables.add(Repository.MyArea.createInstance(null, RequestUtils.getCustomHttpClient())
                .editBusinessStepSix("appnettoken $accessToken", body)
                .compose(RxHelper<ResponseBody>().singleTransformer())
                .subscribe(
                        { onSuccessSave(it) },
                        { onError(it) }
                ))
    }

    private fun onSuccessSave(myResponse: ResponseBody) {
        toggleProgress(LoadPage.HIDE_PROGRESS)

        viewModel.wasEdited = true

        xPointFragmentsListener?.updateStep(stepType)

        // The message shows stepNumber plus one, e.g. stepNumber 5 displays 6.
        showMessage(getString(R.string.changes_successfully_saved, (stepNumber + 1).toString()))
    }

    override fun addInfoToViewModel() {
        // The view model gets every current row's URL, including empty ones, with null as the
        // second value.
        viewModel.xSites.value = XSites(dataSource.map { XSitePresenter -> XSitePresenter.url }, null)
    }
}
