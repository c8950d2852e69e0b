/*
 * Shows the friend requests the user has received, fetched from the server into a swipe-to-refresh
 * list with an empty state. onCreateView wires the views, creates the ContactRepository and starts
 * the first fetch. It also registers a receiver that refetches on "receivedFriendRequests" and
 * resets the stored request count. Each successful fetch stores the requests locally and builds a
 * fresh adapter. The adapter loads each sender's User lazily into a slot list parallel to the
 * requests and enables accept and reject only once that user is known. Every Rx subscription goes
 * into one CompositeDisposable, which is disposed in onDestroy together with unregistering the
 * receiver.
 */
package fragments.friends

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textview.MaterialTextView
import com.google.gson.JsonObject

import contracts.repositories.ContactRepository

import entities.Log
import entities.data.common.User
import entities.data.friends.FriendInvitation
import entities.data.friends.FriendRequests

import fragments.BaseFragment

import io.reactivex.disposables.CompositeDisposable

import java.net.UnknownHostException
import java.util.UUID

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.RequestBody

import utils.DBManager
import utils.Preference
import utils.Repository
import utils.RxHelper

open class FriendRequestsFragment : BaseFragment() {

    /**
     * Assigned in onCreateView before the first fetch starts. It is used by updateFriendList and
     * by the reject button.
     */
    internal lateinit var contactRepository: ContactRepository
    /**
     * Nullable, so every access goes through a safe call.
     */
    private var recyclerView: RecyclerView? = null
    private lateinit var progressBar: ContentLoadingProgressBar
    private lateinit var swipeContainer: SwipeRefreshLayout
    private lateinit var emptinessImage: AppCompatImageView
    private lateinit var emptinessText: MaterialTextView

    companion object {
        /**
         * Extra key under which the FriendInvitation is put into both the accept and the reject
         * broadcast.
         */
        const val keyInvitation = "invitation"
    }

    /**
     * Holds the list fetches and every per-row user lookup. It is cleared only in onDestroy.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_invitations_fragment, container, false)
        recyclerView = view.findViewById(R.id.recycler_friend_requests)
        recyclerView?.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))

        progressBar = view.findViewById(R.id.progress_received_requests)
        progressBar.visibility = View.VISIBLE
        // Must exist before checkFriendRequests delivers a non-empty list, because
        // updateFriendList writes through it.
        contactRepository = ContactRepository(DBManager.Root.getInstance(requireContext()).contactDao)

        checkFriendRequests()

        swipeContainer = view.findViewById(R.id.swipe_received_request)
        swipeContainer.setOnRefreshListener {
            checkFriendRequests()
        }
        swipeContainer.setColorSchemeResources(R.color.blue1)
        emptinessImage = view.findViewById(R.id.emptinessImage)
        emptinessText = view.findViewById(R.id.emptinessText)

        emptinessImage.setImageResource(getEmptyIcon())
        emptinessText.setText(getNoRecordsText())

        val intentFilter = IntentFilter()
        intentFilter.addAction("receivedFriendRequests")
        // Registered on the activity. Any later "receivedFriendRequests" broadcast reruns
        // checkFriendRequests.
        activity?.registerReceiver(receiver, intentFilter)
        didFriendRequest()
        return view
    }

    /**
     * Stores a friend request count of 0 and broadcasts "incrimentFriendRequest". Nothing happens
     * when the fragment has no context.
     */
    private fun didFriendRequest() {
        context?.run {
            Preference.setFriendRequestCount(applicationContext, 0)
            sendBroadcast(Intent("incrimentFriendRequest"))
        }
    }

    /**
     * Posts an empty JSON object ("{}") as the body. The request list goes to updateFriendList and
     * a failure goes to onError. Either path stops the progress bar and the refresh spinner.
     */
    private fun checkFriendRequests() {
        val jsonObject = JsonObject()
        val requestBody =
            RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
        Repository.MyArea.getInstance().getFriendRequests(requestBody)
            .compose(RxHelper<FriendRequests>().singleTransformer())
            .subscribe(
                { updateFriendList(it.requestList.toMutableList()) },
                { onError(it) }
            ).apply {
                disposables.add(this)
            }

    }

    /**
     * A non-empty list is saved as local pending requests, shown, and wrapped in a new adapter, so
     * cached users from the previous adapter are dropped. For example, 3 requests give an adapter
     * with 3 empty user slots. An empty list shows only the empty state.
     */
    private fun updateFriendList(receivedRequests: MutableList<FriendInvitation>) {

        if (receivedRequests.size > 0) {
            contactRepository.updateLocalPendingRequest(receivedRequests)
            showContent()
            val friendRequestAdapter = FriendRequestAdapter(receivedRequests)
            recyclerView?.adapter = friendRequestAdapter
            recyclerView?.layoutManager = LinearLayoutManager(requireContext())
            recyclerView?.setHasFixedSize(true)
        } else {
            showNoContent()
        }
        swipeContainer.isRefreshing = false
        progressBar.visibility = View.GONE
    }

    /**
     * Hides the list and shows the empty icon and text. The adapter also calls it when its last
     * row is removed.
     */
    internal fun showNoContent() {
        recyclerView?.visibility = View.GONE
        emptinessImage.visibility = View.VISIBLE
        emptinessText.visibility = View.VISIBLE
    }

    private fun showContent() {
        recyclerView?.visibility = View.VISIBLE
        emptinessImage.visibility = View.GONE
        emptinessText.visibility = View.GONE
    }

    /**
     * A missing host shows a snackbar, but only while the fragment still has a view. Any other
     * error is logged and passed to showMessage.
     */
    private fun onError(th: Throwable) {
        progressBar.visibility = View.GONE
        swipeContainer.isRefreshing = false
        if (th is UnknownHostException) {
            val v = this.view
            if (v != null)
                Snackbar.make(v, R.string.no_network_connection, Snackbar.LENGTH_LONG).show()
        } else {
            Log.sendErrorLog(th)
            showMessage(th)
        }
    }

    /**
     * Fixed drawable and string used for the empty state.
     */
    private fun getEmptyIcon(): Int {
        return R.drawable.contacts_icon_tab_unselected_contacts
    }

    private fun getNoRecordsText(): Int {
        return R.string.no_received_requests
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                if (intent.action == "receivedFriendRequests") {
                    checkFriendRequests()
                }
            }
        }
    }

    override fun onDestroy() {
        context?.unregisterReceiver(receiver)
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * receivedRequests and dataUser are parallel lists: index i in dataUser holds the loaded
     * sender of request i. Every removal has to happen on both lists so the indexes stay aligned.
     */
    private inner class FriendRequestAdapter(var receivedRequests: MutableList<FriendInvitation>) :
        RecyclerView.Adapter<FriendRequestAdapter.ViewHolder>() {

        // One slot per request; filled once the requesting user has been loaded
        var dataUser = arrayListOf<User?>().also {
            for (i in 0 until receivedRequests.size) {
                it.add(null)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_friend_request, parent, false)
            return ViewHolder(view)
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val invitationContainer: ConstraintLayout = view.findViewById(R.id.pendingRequest)
            val invitedByUsername: MaterialTextView = view.findViewById(R.id.request_username)
            val invitedByDescription: MaterialTextView =
                view.findViewById(R.id.request_user_description)
            val invitedByLogo: AppCompatImageView = view.findViewById(R.id.request_logo)

            val loadingFriendLayer: ConstraintLayout = view.findViewById(R.id.loadingLayer)

            val acceptButton: MaterialButton = view.findViewById(R.id.accept_friend)
            val cancelButton: MaterialButton = view.findViewById(R.id.cancel_friend)
            val showAllRequests: MaterialTextView = view.findViewById(R.id.open_requests)
        }

        /**
         * Holders are recycled, so each bind first resets the background, hides the link and
         * disables both buttons until a user is shown.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.invitationContainer.setBackgroundColor(Color.WHITE)
            holder.showAllRequests.visibility = View.GONE
            holder.acceptButton.isEnabled = false
            holder.cancelButton.isEnabled = false

            // Guards against a position past the end of the user cache, which would make the index
            // lookups below throw.
            if (position > (dataUser.size - 1)) {
                holder.itemView.visibility = View.GONE
                return
            }
            // A null slot means the sender has not been loaded yet. The loading layer stays
            // visible until addUserToViewHolder hides it.
            if (dataUser[position] == null) {
                holder.loadingFriendLayer.visibility = View.VISIBLE
                val jsonObject = JsonObject()
                if (receivedRequests.size <= position) {
                    holder.itemView.visibility = View.GONE
                    return
                }
                val invitation = receivedRequests[position]
                // The lookup body is {"id": fromuserid} of this row's invitation.
                jsonObject.addProperty("id", receivedRequests[position].fromuserid)
                val requestBody =
                    RequestBody.create(
                        MediaType.parse("application/json"),
                        jsonObject.toString()
                    )
                Repository.MyArea.getInstance().getUserById(requestBody)
                    .compose(RxHelper<User>().singleTransformer())
                    .subscribe({
                        // Passes the invitation object rather than the position, because rows may
                        // be removed before the response arrives.
                        cacheUser(holder, invitation, it)
                    }, {
                        // Fall back to a placeholder user so the row stays usable
                        val placeholderId = UUID.randomUUID().toString()
                        val emptyUser = User(
                            placeholderId,
                            null,
                            placeholderId
                        )
                        cacheUser(holder, invitation, emptyUser)
                    }).apply {
                        disposables.add(this)
                    }
            } else {
                // Already cached, so the row is filled without another request.
                dataUser[position]?.let { addUserToViewHolder(holder, it) }
            }

            holder.cancelButton.setOnClickListener {
                // Reads the holder's current position at click time rather than the bound one,
                // because earlier removals shift rows. A row whose user is still null ignores the
                // click.
                val position = holder.adapterPosition
                if (position != RecyclerView.NO_POSITION && dataUser[position] != null) {
                    val intent = Intent("rejectFriendRequests")
                    intent.setPackage(requireContext().packageName)
                    intent.putExtra(keyInvitation, receivedRequests[position])
                    // Rejecting also disables the local pending entry for the sender's id.
                    // Accepting does not touch the repository.
                    receivedRequests[position].fromuserid?.toString()?.let { id -> contactRepository.disablePendingByUserID(id) }
                    requireActivity().sendBroadcast(intent)
                    // Removes the row from both lists and then notifies. For example, rejecting
                    // row 1 of 3 leaves two items, then calls notifyItemRemoved(1) and
                    // notifyItemRangeChanged(1, 2) so the later rows rebind at their new
                    // positions.
                    receivedRequests.removeAt(position)
                    dataUser.removeAt(position)
                    notifyItemRemoved(position)
                    notifyItemRangeChanged(position, receivedRequests.size)
                }
                // Checked even when the guard above skipped the removal.
                if (receivedRequests.size == 0) {
                    showNoContent()
                }
            }

            holder.acceptButton.setOnClickListener {
                val position = holder.adapterPosition
                if (position != RecyclerView.NO_POSITION && dataUser[position] != null) {
                    val intent = Intent("acceptFriendRequests")
                    intent.setPackage(requireContext().packageName)
                    intent.putExtra(keyInvitation, receivedRequests[position])
                    // Only the accept broadcast also carries the loaded User, under "user".
                    intent.putExtra("user", dataUser[position])
                    requireActivity().sendBroadcast(intent)
                    receivedRequests.removeAt(position)
                    dataUser.removeAt(position)
                    notifyItemRemoved(position)
                    notifyItemRangeChanged(position, receivedRequests.size)
                }
                if (receivedRequests.size == 0) {
                    showNoContent()
                }
            }
        }

        /**
         * Finds the invitation by identity in the current list, because its index may have
         * shifted. For example, if row 0 was removed while row 2 was loading, the user lands at
         * index 1. A request that has already been removed is ignored.
         */
        private fun cacheUser(holder: ViewHolder, invitation: FriendInvitation, user: User) {
            val index = receivedRequests.indexOfFirst { it === invitation }
            if (index < 0) return
            dataUser[index] = user
            // The holder is updated only if it still shows that index, so a recycled holder bound
            // to another row is not overwritten.
            if (holder.adapterPosition == index) addUserToViewHolder(holder, user)
        }

        /**
         * Fills the name, formats the description from R.string.prison with the username, and
         * loads the logo through Glide. The logo is circle-cropped and uses the default drawable
         * as both placeholder and error image. The logo is skipped when the fragment has no
         * activity.
         */
        internal fun addUserToViewHolder(holder: ViewHolder, it: User) {
            holder.invitedByUsername.text = it.getFullName()
            holder.invitedByDescription.text =
                holder.itemView.context.getString(R.string.prison, it.username)
            activity?.let { activity ->
                val context: Context = activity
                val options = RequestOptions
                    .circleCropTransform()
                    .error(ContextCompat.getDrawable(context, R.drawable.default_user_logo_large))
                    .placeholder(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.default_user_logo_large
                        )
                    )
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                Glide.with(activity).load(it.logoUrl).apply(options).into(holder.invitedByLogo)
            }
            // Only now does the row become actionable: the loading layer hides and both buttons
            // are enabled.
            holder.loadingFriendLayer.visibility = View.GONE
            holder.acceptButton.isEnabled = true
            holder.cancelButton.isEnabled = true
        }

        /**
         * The count follows receivedRequests. dataUser is kept at the same length by the removals
         * above.
         */
        override fun getItemCount(): Int {
            return receivedRequests.size
        }
    }
}
