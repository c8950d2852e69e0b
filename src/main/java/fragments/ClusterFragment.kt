/*
 * Shows a list of Cluster items passed in through the fragment arguments, either as a JSON string
 * or as a parcelable list, inside a bottom sheet hosted by a parent BottomSheetController.
 * onCreateView decodes the data, sets the title, and wires an Adapter whose PublishSubject reports
 * row clicks back to onSelected. onSelected picks a details fragment from the item's businessType
 * and hands it to the parent controller. Nested scrolling of the list is switched on in appear and
 * off in leave, and the flag is kept across state saves.
 */
package fragments

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import constants.Constants

import entities.data.common.Cluster

import events.event_details.EventDetailsBottomSheetFragment

import extensions.getResIdIconByXPointType

import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.Selectable
import fragments.bottom.contracts.SupportBottomSheet

import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

import eltavex.fragments.profile.MeOnMapProfileUserFragment

import net.talrolor.xmap.R

import utils.Utils

import zenrolor.enums.XPointCategory
import zenrolor.fragments.xpoint_details.HelpRequestIncidentDetailsBottomFragment
import zenrolor.fragments.xpoint_details.XPointDetailsBottomFragment

class ClusterFragment : androidx.fragment.app.Fragment(), SupportBottomSheet, Selectable {

    companion object {
        /**
         * Argument key for the JSON-encoded list of Cluster items; keyDetailsList holds the same
         * data as a parcelable ArrayList.
         */
        const val keyDetails = "keyDetails"
        const val keyDetailsList = "key_details_list"
    }

    /**
     * Set in onAttach only when the parent fragment implements BottomSheetController; stays null
     * otherwise, so the title update in onCreateView is skipped.
     */
    private var bottomSheetController: BottomSheetController? = null


    private var recyclerView: RecyclerView? = null

    /**
     * Subscription to the adapter's click stream, created in onCreateView and disposed in
     * onDestroy.
     */
    private var disposable: Disposable? = null

    /**
     * Empty until data has been decoded; with 3 clusters it becomes "3 result(s)".
     */
    private var title: String = ""

    override fun getTitle(): String = title


    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = parentFragment
        if (parent is BottomSheetController) {
            bottomSheetController = parent
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.layout_cluster, container, false)
        val transferredData = arguments?.getString(keyDetails)
        val transferredListData = arguments?.getParcelableArrayList<Cluster>(keyDetailsList)
        // The TypeToken keeps the generic element type, so Gson builds Cluster objects rather than
        // generic maps.
        val collectionType = object : TypeToken<List<Cluster>>() {}.type
        // JSON details, when present, take precedence over the parcelable list
        val data = if (transferredData != null) {
            Gson().fromJson<List<Cluster>>(transferredData, collectionType)
        } else transferredListData
        // Reached when neither argument key is present; the list is never set up and the title
        // stays empty.
        if (data == null) {
            // Posting defers the Snackbar until the inflated view has been returned and can be
            // attached, since Snackbar.make needs a parent found in the view's hierarchy.
            view.post {
                Snackbar.make(view, "No items", Snackbar.LENGTH_SHORT).show()
            }
            return view
        }
        // Set before updateTitle is called so the controller sees the count through getTitle.
        title = "${data.size} result(s)"
        bottomSheetController?.updateTitle()
        val adapter = Adapter(data)
        // Row clicks flow from the adapter's subject into onSelected; stream errors go to onError,
        // which only prints the trace.
        disposable = adapter.clickSubject.subscribe(
            {
                onSelected(it)
            },
            {
                onError(it)
            }
        )
        val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.adapter = adapter
        // The item list is fixed for the adapter's lifetime, so row size changes never resize the
        // RecyclerView itself.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        this.recyclerView = recyclerView
        // Restores the flag written by onSaveInstanceState; with no saved state or no such key it
        // defaults to true.
        this.recyclerView?.isNestedScrollingEnabled = savedInstanceState?.getBoolean("isNestedScrollingEnabled", true) ?: true
        val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // If the drawable cannot be loaded the decoration keeps the default divider taken from the
        // theme's listDivider attribute.
        val drawable = ContextCompat.getDrawable(
            requireContext(), R.drawable.insets_recycler_divider_62
        )
        drawable?.let {
            divider.setDrawable(it)
        }
        recyclerView.addItemDecoration(divider)
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only saved when the list was set up, which happens only when argument data was found.
        recyclerView?.let {
            outState.putBoolean("isNestedScrollingEnabled", it.isNestedScrollingEnabled)
        }
    }

    override fun onDestroy() {
        // Stops click delivery to onSelected before the fragment is torn down.
        disposable?.dispose()
        super.onDestroy()
    }

    private fun onError(error: Throwable) {
        error.printStackTrace()
    }

    override fun canFinish(): Boolean {
        return true
    }

    /**
     * Lets the list take part in nested scrolling while this page is shown; leave turns it off
     * again.
     */
    override fun appear() {
        recyclerView?.isNestedScrollingEnabled = true
    }

    override fun leave() {
        recyclerView?.isNestedScrollingEnabled = false
    }

    override fun showDivider(): Boolean {
        return true
    }

    /**
     * Actions sent to this fragment are ignored.
     */
    override fun caught(action: String, data: Bundle?) {

    }

    /**
     * Selection is dispatched on the businessType string. Anything other than ELTAVEX,
     * HELP_REQUEST, INCIDENT or EVENT, including null, opens the generic XPoint details.
     */
    private fun onSelected(business: Cluster) {
        val businessType = business.businessType
        if (businessType == XPointCategory.ELTAVEX.str) {
            // Profile users are opened by applicationId.
            val xPointBottomFragmentProfileUser = MeOnMapProfileUserFragment.newInstance(business.applicationId)
            showBottomSheetFragment(xPointBottomFragmentProfileUser)
        } else if (businessType == XPointCategory.HELP_REQUEST.str || businessType == XPointCategory.INCIDENT.str) {
            // The businessType string itself is passed on as the category, telling help requests
            // and incidents apart.
            val helpRequestIncidentDetailsBottomSheetFragment = HelpRequestIncidentDetailsBottomFragment.newInstance(xPointId = business.applicationId, xPointCategory = businessType)
            showBottomSheetFragment(helpRequestIncidentDetailsBottomSheetFragment)
        } else if (businessType == XPointCategory.EVENT.str) {
            val details = EventDetailsBottomSheetFragment()
            val args = Bundle()
            // Event details read the id under "keyEventId"; the generic XPoint branch below uses
            // "keyXPointId".
            args.putString("keyEventId", business.applicationId)
            details.arguments = args
            showBottomSheetFragment(details)
        } else {
            val details = XPointDetailsBottomFragment()
            val args = Bundle()
            args.putString("keyXPointId", business.applicationId)
            details.arguments = args
            showBottomSheetFragment(details)
        }
    }

    /**
     * When the parent is not a BottomSheetController the selection is silently dropped.
     */
    private fun showBottomSheetFragment(fragment: SupportBottomSheet) {
        val controller: BottomSheetController? = getController()
        if (controller != null) {
            controller.showFragment(fragment)
        }
    }

    private fun getController(): BottomSheetController? {
        // Looks the parent up again on every call instead of using the field set in onAttach.
        return parentFragment as? BottomSheetController
    }

    /**
     * An inner class, because binding needs the fragment's requireContext for fallback icons.
     */
    inner class Adapter(
        var dataSource: List<Cluster>,
    ) : RecyclerView.Adapter<ViewHolder>() {

        /**
         * A PublishSubject only delivers to current subscribers; onCreateView subscribes right
         * after creating the adapter, so no click is emitted before that.
         */
        val clickSubject: PublishSubject<Cluster> = PublishSubject.create()

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val view =
                LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_point, viewGroup
                    , false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return dataSource.size
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            val item = dataSource[position]
            viewHolder.title.text = item.name
            val address = item.address
            // Visibility is set in both branches because recycled holders keep the state of the
            // row they last showed.
            if (address.isNullOrEmpty()) {
                viewHolder.address.visibility = View.GONE
            } else {
                viewHolder.address.visibility = View.VISIBLE
                viewHolder.address.text = address
            }

            val iconUrl = item.iconUrl
            // Without an icon URL the icon is chosen locally from businessType and subType;
            // otherwise Glide loads it.
            if (iconUrl.isNullOrEmpty()) {
                val context = requireContext()
                val icon = context.getResIdIconByXPointType(
                    item.businessType, item.subType
                )
                viewHolder.loadImageFromResources(icon)
            } else {
                viewHolder.loadImage(item)
            }
            // The listener is replaced on every bind so a recycled row emits its current item, not
            // the one it showed before.
            viewHolder.itemView.setOnClickListener {
                clickSubject.onNext(item)
            }
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val logo: AppCompatImageView = view.findViewById(R.id.logo)
        val title: MaterialTextView = view.findViewById(R.id.primary)
        val address: MaterialTextView = view.findViewById(R.id.secondary)

        fun loadImage(business: Cluster) {
            // A null URL leaves the current image untouched; onBindViewHolder calls this only for
            // non-empty URLs.
            val businessIcon = business.iconUrl
            if (businessIcon != null) {
                val context = itemView.context
                // Spinner shown as placeholder while loading: stroke 5 px, radius 8 px, arc
                // trimmed from 0 to 0.75, three quarters of the circle.
                val circularProgressDrawable = CircularProgressDrawable(context)
                circularProgressDrawable.strokeWidth = 5f
                circularProgressDrawable.centerRadius = 8f
                circularProgressDrawable.setStartEndTrim(0f, 0.75f)
                circularProgressDrawable.start()

                // DiskCacheStrategy.ALL keeps both the downloaded data and the transformed result
                // on disk.
                val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                   .placeholder(circularProgressDrawable)
                val glideRequestBuilder: RequestBuilder<Drawable> =
                    Glide.with(context)
                        .load(businessIcon)
                        .centerCrop()
                // The error icon is chosen by business type alone, with a null subtype and
                // search_business_icon_location as third argument.
                val errorResId = context.getResIdIconByXPointType(
                    business.businessType, null,
                    R.drawable.search_business_icon_location
                )
                glideRequestBuilder
                    .error(errorResId)
                    .apply(options)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            Log.e(Constants.GLOBAL_TAG, "ClusterFragment.ViewHolder.loadImage [Glide Error]")
                            // The placeholder spinner is stopped on failure too, so it does not
                            // keep animating.
                            if (circularProgressDrawable.isRunning) {
                                circularProgressDrawable.stop()
                            }
                            // Returning false lets Glide go on and show the error drawable.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            if (circularProgressDrawable.isRunning) {
                                circularProgressDrawable.stop()
                            }
                            // Returning false lets Glide set the loaded drawable on the image
                            // view.
                            return false
                        }
                    })
                    .into(logo)
            }
        }

        fun loadImageFromResources(@DrawableRes imageId: Int) {
            logo.setImageResource(imageId)
        }

        fun loadMeOnMapIconFromResources(subtype: String) {
            val context = itemView.context
            // Looks up an icon for the subtype with 0 as the not-found default; a result of 0
            // falls back to the "custom" type.
            var id: Int = Utils.getMeOnMapTypeId(context, subtype, 0)
            if (id == 0) {
                id = Utils.getMeOnMapTypeId(context, "custom")
            }
            logo.setImageResource(id)
        }
    }
}
