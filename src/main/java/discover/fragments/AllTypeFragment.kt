/*
 * Shows a list of resource types that the user can pick from. The list comes from a raw JSON
 * resource, or from the reseller's discover services, depending on the "type" argument.
 * onCreateView picks the source and an icon-name prefix, then loadTypes builds the list inside a
 * Single composed with RxHelper's transformer and passes it to onSuccess, which installs a fresh
 * adapter. A tapped item goes through a PublishSubject to onSuccessSelectItem, which forwards it
 * to a DiscoverFragment parent. Each load disposes and replaces listDisposables, while disposables
 * holds the event-bus subscription; onDestroy disposes both.
 */
package discover.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import core.data.Reseller
import core.events.EventBus

import entities.ResourceType
import entities.adapters.AdapterItemList
import entities.enums.TypeList

import fragments.BaseFragment

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import androidx.core.content.ContextCompat

import net.talrolor.xmap.R

import utils.RxHelper

import zenrolor.models.TypePresenter

class AllTypeFragment : BaseFragment() {
    private val disposables = CompositeDisposable()
    internal var listDisposables = CompositeDisposable()

    internal var adapter: AdapterItemList? = null
    internal var recyclerView: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.layout_all_types, container, false)

        v.findViewById<View>(R.id.back).setOnClickListener { on_back(it) }

        recyclerView = v.findViewById(R.id.recyclerView)

        val arg = arguments?.getString("type") ?: ""
        // The prefix starts as the argument itself; poi_ and business_ swap it for "type_", so for
        // arg "poi_" and key "park" the icon lookup is drawable "type_park".
        var prefix = arg

        // A missing argument becomes the empty string and, like any unlisted value, falls through
        // to all_types.
        val resourceTypesId = when (arg) {
            "event_" -> {
                R.raw.event_types
            }

            "poi_" -> {
                prefix = "type_"
                R.raw.poi_types
            }

            "business_" -> {
                prefix = "type_"
                R.raw.business_types
            }

            "type_eltavex_" -> {
                R.raw.meonmap_types
            }

            "type_virtual_store_" -> {
                R.raw.virtual_store_types
            }

            "incident_" -> {
                R.raw.incident_types
            }

            "helprequest_" -> {
                R.raw.help_request_types
            }

            else -> {
                R.raw.all_types
            }
        }

        // Clearing first stops a recreated view from keeping an earlier ResellerUpdate
        // subscription next to the new one.
        disposables.clear()
        // Only this source is built from Reseller data rather than a file, so it alone rebuilds
        // the list on each ResellerUpdate event.
        if (resourceTypesId == R.raw.meonmap_types) {
            disposables.add(
                EventBus.publisher.filter { ev -> ev is EventBus.ResellerUpdate }
                    .map { ev -> ev as EventBus.ResellerUpdate }.observeOn(AndroidSchedulers.mainThread()).subscribe { _ ->
                        loadTypes(resourceTypesId, prefix)
                    }
            )
        }

        loadTypes(resourceTypesId, prefix)
        return v
    }

    internal fun onFailSelectItem(error: Throwable) {
    }

    /**
     * Selections are ignored unless the parent is a DiscoverFragment.
     */
    internal fun onSuccessSelectItem(selected: TypePresenter) {
        val parentFragment = parentFragment
        if (parentFragment is DiscoverFragment)
            parentFragment.allTypeFragmentSelected(selected)
    }

    override fun onDestroy() {
        disposables.dispose()
        listDisposables.dispose()
        super.onDestroy()
    }

    private fun loadTypes(resourceTypesId: Int, prefix: String) {
        fun load(): ArrayList<TypePresenter> {
            // These raw resources hold key/value objects; the others hold plain keys
            val allTypes: List<ResourceType> = if (resourceTypesId == R.raw.meonmap_types) {
                // For this source the raw file is never read; each discover service becomes a
                // key/value pair of its type and name.
                Reseller.discoverServices().map { x ->
                    ResourceType(
                        x.type, x.name
                    )
                }
            } else if (resourceTypesId == R.raw.virtual_store_types || resourceTypesId == R.raw.incident_types || resourceTypesId == R.raw.help_request_types) {
                resources.openRawResource(resourceTypesId).bufferedReader().use { it.readText() }
                    .let {
                        val listType = object : TypeToken<List<ResourceType>>() {}.type
                        Gson().fromJson(it, listType)
                    }
            } else {
                // Files of plain strings use each string as both key and label.
                resources.openRawResource(resourceTypesId).bufferedReader().use { it.readText() }
                    .let {
                        val listType = object : TypeToken<List<String>>() {}.type
                        val t: List<String> = Gson().fromJson(it, listType);
                        t.map { x -> ResourceType(x, x) }
                    }
            }

            val r = ArrayList<TypePresenter>()
            // The "All" entry with an empty key always comes first, ahead of the loaded types.
            r.add(TypePresenter("", "All", R.drawable.type_custom))

            for (t in allTypes) {
                var resId = R.drawable.icon_android
                try {
                    // getIdentifier returns 0 when no drawable has that name, which the next check
                    // replaces with the default icon.
                    resId = resources.getIdentifier("$prefix${t.key}", "drawable", context?.packageName)

                    if (resId == 0)
                        resId = R.drawable.icon_android
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                r.add(TypePresenter(t.key, t.value, resId))
            }

            return r
        }

        fun onSuccess(result: ArrayList<TypePresenter>) {
            // If the fragment has lost its context by the time the result arrives, the result is
            // dropped.
            val context = context ?: return
            // A new subject is made on each load, and its subscription goes into listDisposables,
            // so the next load's dispose detaches it.
            val selectedSubject: PublishSubject<TypePresenter> = PublishSubject.create()
            val onSelectDisposable = selectedSubject.subscribe({ x -> onSuccessSelectItem(x) }, { x -> onFailSelectItem(x) })

            listDisposables.add(onSelectDisposable)

            val listView = recyclerView

            val layoutType : TypeList = TypeList.WITH_IMAGE_SMALL

            val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            val dividerDrawable = ContextCompat.getDrawable(context, if (layoutType == TypeList.NORMAL) R.drawable.recycler_divider else R.drawable.insets_recycler_divider)

            if (dividerDrawable != null)
                dividerItemDecoration.setDrawable(dividerDrawable)

            // The divider is added only while the list has no decorations, so repeated loads do
            // not stack dividers.
            if (listView?.itemDecorationCount == 0)
                listView.addItemDecoration(dividerItemDecoration)

            adapter = AdapterItemList(result, layoutType, selectedSubject)
            listView?.setHasFixedSize(true)
            listView?.adapter = adapter
            listView?.layoutManager = LinearLayoutManager(context)
        }


        // A disposed CompositeDisposable disposes anything added to it later, so the old one is
        // replaced rather than reused; this also cancels a load still in flight.
        listDisposables.dispose()
        listDisposables = CompositeDisposable()

        val single = Single.fromCallable({ load() }).compose(RxHelper().singleTransformer())
        val d = single.subscribe({ x -> onSuccess(x) }, { x -> x.printStackTrace() })

        listDisposables.add(d)
    }

    /**
     * Back presses go to the parent DiscoverFragment, which is cast without a check.
     */
    private fun on_back(view: View) {
        (parentFragment as DiscoverFragment).allTypeFragmentBack()
    }
}
