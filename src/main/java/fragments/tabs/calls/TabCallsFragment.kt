/*
 * Shows the call history in a tab as a paged list and lets the user call back, open a log or
 * delete an entry. The view model's stream of PagedList<Call> feeds onDataSourceChanged, which
 * switches between the empty state and the content and passes the list to Adapter. Adapter binds
 * each row and pushes taps into a PublishSubject that onSuccessClickItem consumes, while long
 * presses open a popup menu. onSuccessClickItem checks the stored balance against the user's
 * price, then asks for camera and microphone permissions before starting an outgoing call.
 * View-bound subscriptions live in viewDisposables until onDestroyView, and deletes live in
 * disposables until onDestroy.
 */
package fragments.tabs.calls

import activities.AddFundsActivity
import activities.TextActivity
import activities.call.OutgoingCallActivity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textview.MaterialTextView

import entities.Log
import entities.data.common.Call
import entities.data.common.User
import entities.enums.Permissions
import entities.vm.CallViewModel

import fragments.tabs.TabBaseFragment

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import java.text.SimpleDateFormat
import java.util.Locale

import net.talrolor.xmap.R

import services.MessageService

import utils.DBManager
import utils.Preference
import utils.RxHelper
import utils.Utils

class TabCallsFragment : TabBaseFragment() {
    /**
     * Assigned in onCreateView before the list subscription is made, so onDataSourceChanged can
     * always reach its adapter.
     */
    private lateinit var recyclerView: RecyclerView
    /**
     * Holds delete operations only; it is not cleared in onDestroyView, so a delete started while
     * the view exists can finish after the view is gone.
     */
    private val disposables = CompositeDisposable()
    /**
     * Cleared rather than disposed in onDestroyView, so the same container can take the new
     * subscriptions when the view is created again.
     */
    private val viewDisposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // When the base class returns no view, none of the setup below runs and null is returned.
        return super.onCreateView(inflater, container, savedInstanceState)?.also { view ->
            recyclerView = view.findViewById(R.id.recyclerView)

            // A new subject per view lets the adapter report tapped users without holding a
            // reference to the fragment.
            val itemClickSubject = PublishSubject.create<User>()
            viewDisposables.add(
                itemClickSubject.subscribe(
                    { user -> onSuccessClickItem(user) },
                    { error -> onError(error) }
                )
            )

            val adapter = Adapter(::openContextMenu, itemClickSubject)
            // Rows inserted at position 0 scroll the list back to the top so they come into view;
            // inserts anywhere else leave the scroll position alone.
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    if (positionStart == 0) {
                        recyclerView.layoutManager?.scrollToPosition(0)
                    }
                }
            })
            recyclerView.adapter = adapter
            // Gives every row the same left and right inset, read from resources on each layout
            // pass.
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    outRect.right = resources.getDimensionPixelSize(R.dimen.message_margin)
                    outRect.left = resources.getDimensionPixelSize(R.dimen.message_margin)
                }
            })
            recyclerView.layoutManager = LinearLayoutManager(requireContext())

            // The view model is scoped to the fragment and outlives the view, but a new
            // subscription to calls() is made each time the view is created; nothing subscribes if
            // the fragment has no activity.
            activity?.applicationContext?.also { applicationContext ->
                viewDisposables.add(
                    ViewModelProviders.of(this)
                        .get(CallViewModel::class.java)
                        .calls(applicationContext)
                        .subscribe({ dataSource -> onDataSourceChanged(dataSource) }, { error -> onDataSourceError(error) })
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Cancels a fixed notification id each time the fragment resumes.
        context?.also { context -> NotificationManagerCompat.from(context).cancel(100501) }
    }

    private fun onSuccessClickItem(user: User) {
        // Shaped like a dialog click handler so it can serve as the OK button of the paid-call
        // dialog and also be called directly with a null dialog.
        fun beginCall(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()

            // A non-empty showSettingsStr takes the settings path even if other checks passed;
            // when permissions are neither granted nor routed to settings, nothing happens.
            requestPermissions(arrayOf(Permissions.CAMERA, Permissions.RECORD_AUDIO)) { permissionResult ->
                val showSettingsStr = permissionResult.showSettingsStr
                if (!showSettingsStr.isNullOrEmpty()) {
                    showSettings(showSettingsStr)
                } else if (permissionResult.granted) {
                    startActivity(
                        Intent(activity ?: throw NullPointerException(), OutgoingCallActivity::class.java).apply {
                            // Calls from this list always start as audio calls.
                            putExtra("keyIsVideoCall", false)
                            putExtra("keyUser", user)
                        })
                }
            }
        }

        val currentBalance = Preference.getBalance(requireContext())
        // The balance has to cover 15 units of the user's price
        val callPrice = user.let { it.price * 15 }
        // Example: price 2 gives callPrice 30; a balance of 25 shows the add-funds dialog, while a
        // balance of 30 is not below it and moves on to the paid-call confirmation.
        if (callPrice > currentBalance) {
            MaterialAlertDialogBuilder(requireContext())
                .setMessage(getString(
                    R.string.your_current_balance_is_not_enough_to_call,
                    user.username,
                    callPrice.toString()))
                .setPositiveButton(R.string.add_funds) { dialog, _ ->
                    dialog.dismiss()
                    // Only opens the top-up screen; the call is not started afterwards.
                    startActivity(Intent(requireContext(), AddFundsActivity::class.java))
                }
                .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .show()
        } else if (user.price > 0) {
            // Any positive price asks for confirmation and shows the per-unit price, not the
            // 15-unit total.
            MaterialAlertDialogBuilder(requireContext())
                .setMessage(getString(R.string.entering_a_paid_call, user.price.toString()))
                .setPositiveButton(android.R.string.ok) { dialog, which -> beginCall(dialog, which) }
                .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .show()
        } else {
            // Free call with enough balance: no dialog, so the null dialog skips the dismiss step.
            beginCall(null, 0)
        }
    }

    private fun openContextMenu(call: Call, view: View) {
        // Anchored to the long-pressed row.
        PopupMenu(view.context, view).apply {
            menuInflater.inflate(R.menu.menu_communication_tab, menu)
            // Returns true for every item, including ids that match neither branch, so the click
            // is always consumed.
            setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.log -> log(call)
                    net.talrolor.calldoctors.R.id.delete -> delete(call)
                }
                true
            }
        }.also { popupMenu -> popupMenu.show() }
    }

    /**
     * Success is ignored and failures are only logged; nothing runs when the fragment has no
     * context.
     */
    private fun delete(call: Call) {
        context?.also { context ->
            disposables.add(
                DBManager.Root.getInstance(context).callDao.delete(call)
                    .compose(RxHelper().singleTransformer())
                    .subscribe({}, { error -> onError(error) })
            )
        }
    }

    private fun log(call: Call) {
        startActivity(
            Intent(requireContext(), TextActivity::class.java)
                .apply {
                    // The call's id is what TextActivity receives under "log_file_id".
                    putExtra("log_file_id", call.id)
                })
    }

    private fun onError(error: Throwable) {
        // Click and delete errors are saved with saveLog, while list stream errors go through
        // sendErrorLog in onDataSourceError.
        Log.saveLog(error)
    }

    private fun onDataSourceChanged(dataSource: PagedList<Call>) {
        // The empty check only picks which state the base fragment shows; an empty list is still
        // submitted so that old rows are removed.
        if (dataSource.isEmpty()) {
            showNoRecords()
        } else {
            showContent()
        }
        (recyclerView.adapter as Adapter).submitList(dataSource)
    }

    private fun onDataSourceError(error: Throwable) {
        Log.sendErrorLog(error)
    }

    override fun onDestroyView() {
        // The click and list subscriptions belong to the view and are made again in onCreateView.
        viewDisposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Disposing ends the delete subscriptions. A CompositeDisposable
        // disposes anything added after this point immediately.
        disposables.dispose()
        super.onDestroy()
    }

    override fun tabSelected() {
        super.tabSelected()

        // Selecting the tab clears the missed-calls summary notification posted under
        // MessageService's id.
        context?.also { context -> NotificationManagerCompat.from(context).cancel(MessageService.xMapMissedCallsSummaryId) }
    }

    override fun getLoadingText(): Int {
        return R.string.loading
    }

    override fun getNestedScrollDefaultValue(): Boolean {
        return false
    }

    override fun getNoMatchesText(): Int {
        // The same text is used for no matches and no records.
        return R.string.no_calls_yet
    }

    override fun getNoRecordsText(): Int {
        return R.string.no_calls_yet
    }

    override fun getTabUnselectedIcon(): Int {
        return R.drawable.contacts_icon_tab_unselected_calls
    }

    /**
     * Looks up each child view once per inflated row so binding does not search the tree again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val logo: AppCompatImageView = view.findViewById(R.id.logo)
        val initials: MaterialTextView = view.findViewById(R.id.initials)
        val title: MaterialTextView = view.findViewById(mlib.R.id.title)
        val typeIcon: AppCompatImageView = view.findViewById(R.id.typeIcon)
        val typeText: MaterialTextView = view.findViewById(R.id.typeText)
        val circle: AppCompatImageView = view.findViewById(R.id.circle)
        val date: MaterialTextView = view.findViewById(R.id.date)
    }

    class Adapter(
        private val openContextMenu: (Call, View) -> Unit,
        private val itemClickSubject: PublishSubject<User>
    ) : PagedListAdapter<Call, ViewHolder>(DIFF_CALLBACK) {

        /**
         * One formatter per adapter, used from onBindViewHolder; Locale.ROOT keeps the date digits
         * and layout the same whatever the device locale is.
         */
        private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT)

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.tab_row_call, viewGroup, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            // getItem returns null for placeholder rows of a paged list; such a row keeps whatever
            // a previous bind left on it.
            getItem(position)?.also { call ->
                val user = call.user
                val itemView = viewHolder.itemView

                // A linked user's name takes priority over the username stored on the call.
                if (user != null) {
                    viewHolder.title.text = user.username
                } else {
                    viewHolder.title.text = call.username
                }

                // The initials view shows the first character of the title.
                viewHolder.initials.text = viewHolder.title.text[0].toString()

                // The placeholder is an oval built from the title text, so rows differ even before
                // an image loads.
                val requestOptions = RequestOptions.circleCropTransform()
                    .placeholder(Utils.generateOvalDrawable(viewHolder.title.text.toString()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)

                Glide.with(itemView)
                    .load(user?.logoUrl)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            // On failure the initials stay visible over the placeholder; returning
                            // false lets Glide go on with its usual failure handling.
                            viewHolder.initials.visibility = View.VISIBLE
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any?,
                            target: Target<Drawable>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            // INVISIBLE hides the initials but keeps their space in the layout.
                            viewHolder.initials.visibility = View.INVISIBLE
                            return false
                        }
                    })
                    .apply(requestOptions)
                    .into(viewHolder.logo)

                // Outgoing rows are always gray2; a duration of 0 only changes the icon, to the
                // missed-outgoing one.
                if (call.isInitiator) {
                    if (call.duration == 0L) {
                        viewHolder.typeIcon.setImageResource(R.drawable.recent_call_icon_outgoing_missed)
                    } else {
                        viewHolder.typeIcon.setImageResource(R.drawable.recent_call_icon_outgoing)
                    }
                    if (call.isVideoCall) {
                        viewHolder.typeText.setText(R.string.outgoing_video_call)
                    } else {
                        viewHolder.typeText.setText(R.string.outgoing_call)
                    }
                    val color = ResourcesCompat.getColor(itemView.resources, R.color.gray2, null)
                    viewHolder.typeIcon.setColorFilter(color)
                    viewHolder.typeText.setTextColor(color)
                    viewHolder.date.setTextColor(color)
                    viewHolder.circle.setColorFilter(color)
                } else {
                    // Incoming rows always use the incoming icon; a duration of 0 turns them red,
                    // but the "missed" text appears only for audio calls, so a missed video call
                    // reads as an incoming video call in red.
                    viewHolder.typeIcon.setImageResource(R.drawable.recent_call_icon_incoming)
                    if (call.isVideoCall) {
                        viewHolder.typeText.setText(R.string.incoming_video_call)
                    } else {
                        if (call.duration == 0L) {
                            viewHolder.typeText.setText(R.string.missed_call)
                        } else {
                            viewHolder.typeText.setText(R.string.incoming_call)
                        }
                    }
                    @ColorInt val color: Int
                    if (call.duration == 0L) {
                        color = ResourcesCompat.getColor(itemView.resources, R.color.holo_red_light, null)
                    } else {
                        color = ResourcesCompat.getColor(itemView.resources, R.color.gray3, null)
                    }
                    viewHolder.typeIcon.setColorFilter(color)
                    viewHolder.typeText.setTextColor(color)
                    viewHolder.date.setTextColor(color)
                    viewHolder.circle.setColorFilter(color)
                }

                viewHolder.date.text = simpleDateFormat.format(call.date)

                // Tapping emits only when the call has a linked user; rows with just a stored
                // username ignore taps. Listeners are set again on each bind, so a recycled row
                // never keeps an old call.
                viewHolder.itemView.setOnClickListener { view ->
                    user?.also { user -> itemClickSubject.onNext(user) }
                }
                // Returning true consumes the long press so the ordinary click does not also fire.
                viewHolder.itemView.setOnLongClickListener { view ->
                    openContextMenu(call, viewHolder.itemView)
                    true
                }
            }
        }

        companion object {
            private val DIFF_CALLBACK: DiffUtil.ItemCallback<Call> = object : DiffUtil.ItemCallback<Call>() {
                override fun areItemsTheSame(oldItem: Call, newItem: Call): Boolean {
                    // Rows are matched by id; their contents are compared with Call's equals, so
                    // any change there rebinds the row.
                    return oldItem.id == newItem.id
                }

                override fun areContentsTheSame(oldItem: Call, newItem: Call): Boolean {
                    return oldItem == newItem
                }
            }
        }
    }
}
