/*
 * Shows the friend invitations the user has sent, in a pull-to-refresh list with an image and text
 * for the empty state. onCreateView binds the views and starts the first fetch. Each result either
 * attaches a new adapter or shows the empty state, and errors hide the loading indicators and
 * report the failure. The adapter loads each invited user's profile as its row binds and caches it
 * in a list kept parallel to the invitations. Every Rx subscription, including the adapter's
 * lookups, goes into one CompositeDisposable that is disposed in onDestroy.
 */
package fragments.friends

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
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

import entities.Log
import entities.data.common.User
import entities.data.friends.FriendInvitation

import fragments.BaseFragment

import io.reactivex.disposables.CompositeDisposable

import java.net.UnknownHostException
import java.util.UUID

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.RequestBody

import utils.Repository
import utils.RxHelper

class SentRequestsFragment : BaseFragment() {

    /**
     * Only the list is nullable. The other views are lateinit and must be bound in onCreateView
     * before any callback touches them.
     */
    private var recyclerView: RecyclerView? = null
    private lateinit var progressBar: ContentLoadingProgressBar
    private lateinit var swipeContainer: SwipeRefreshLayout
    /**
     * Holds the list fetch and every per-row profile lookup. After it is disposed, RxJava disposes
     * anything added later straight away.
     */
    private val disposables = CompositeDisposable()
    private lateinit var emptinessImage: AppCompatImageView
    private lateinit var emptinessText: MaterialTextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.layout_sent_requests_fragment, container, false)

        recyclerView = rootView.findViewById(R.id.recycler_sent_friend_requests)
        recyclerView?.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))

        progressBar = rootView.findViewById(R.id.progress_sent_requests)
        progressBar.visibility = View.VISIBLE

        // The first load starts as soon as the view exists. The progress bar made visible above
        // stays until updateSentRequestList or onError hides it.
        findSentRequests()

        swipeContainer = rootView.findViewById(R.id.swipe_sent_requests)
        // A pull reruns the same fetch, and the refresh spinner is cleared by whichever of the two
        // result handlers runs.
        swipeContainer.setOnRefreshListener {
            findSentRequests()
        }

        swipeContainer.setColorSchemeResources(R.color.blue1)
        emptinessImage = rootView.findViewById(R.id.emptinessImage)
        emptinessText = rootView.findViewById(R.id.emptinessText)

        emptinessImage.setImageResource(getEmptyIcon())
        emptinessText.setText(getNoRecordsText())

        return rootView
    }

    private fun findSentRequests() {
        val requestJson = JsonObject()
        // The body is the empty JSON object `{}`.
        val requestBody = RequestBody.create(MediaType.parse("application/json"), requestJson.toString())

        // The list is copied into a mutable list because the adapter removes entries from it when
        // a request is cancelled.
        val disposable = Repository.MyArea.getInstance().getSentFriendRequests(requestBody)
                .compose(RxHelper().singleTransformer())
                .subscribe(
                        { updateSentRequestList(it.requestList.toMutableList()) },
                        { t -> onError(t) }
                )
        disposables.add(disposable)
    }

    private fun updateSentRequestList(receivedRequests: MutableList<FriendInvitation>) {
        // Every non-empty result builds a new adapter, so profiles cached by the previous adapter
        // are dropped and each row looks its user up again. An empty result leaves the old adapter
        // attached but hidden.
        if (receivedRequests.size > 0) {
            showContent()
            val adapter = FriendRequestAdapter(receivedRequests)
            recyclerView?.adapter = adapter
            recyclerView?.layoutManager = LinearLayoutManager(requireContext())
            recyclerView?.setHasFixedSize(true)
        } else {
            showNoContent()
        }

        // Both indicators are cleared whether the list was empty or not.
        swipeContainer.isRefreshing = false
        progressBar.visibility = View.GONE
    }

    private fun getEmptyIcon(): Int {
        return R.drawable.contacts_icon_tab_unselected_contacts
    }

    private fun getNoRecordsText(): Int {
        return R.string.no_sent_requests
    }


    /**
     * Not private, because the adapter also calls it when the last row is cancelled.
     */
    fun showNoContent() {
        recyclerView?.visibility = View.GONE
        emptinessImage.visibility = View.VISIBLE
        emptinessText.visibility = View.VISIBLE

    }

    private fun showContent() {
        recyclerView?.visibility = View.VISIBLE
        emptinessImage.visibility = View.GONE
        emptinessText.visibility = View.GONE

    }

    private fun onError(t: Throwable) {
        progressBar.visibility = View.GONE
        swipeContainer.isRefreshing = false
        if (t is UnknownHostException)
            // `view ?: return` leaves onError without a message when the fragment has no view. A
            // missing host only gets the offline snackbar and is not logged.
            Snackbar.make(view ?: return, R.string.no_network_connection, Snackbar.LENGTH_LONG).show()
        else {
            Log.sendErrorLog(t)
            showMessage(t)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs in onDestroy, so lookups still pending after the view is gone keep running until
        // the fragment itself is destroyed.
        disposables.dispose()
    }

    inner class FriendRequestAdapter(var receivedRequests: MutableList<FriendInvitation>)
        : androidx.recyclerview.widget.RecyclerView.Adapter<FriendRequestAdapter.ViewHolder>() {

        /**
         * Holds one entry per invitation at the same index, and null means the profile is not
         * loaded yet. Both lists must be filled and removed from together.
         */
        var dataUser: ArrayList<User?> = arrayListOf()

        init {
            for (i in 0 until receivedRequests.size) {
                dataUser.add(null)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val rootView = LayoutInflater.from(parent.context).inflate(R.layout.layout_friend_sent_request, parent, false)
            return ViewHolder(rootView)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Holders are recycled, so every bind first resets the background, the hidden link and
            // the disabled cancel button.
            holder.invitationContainer.setBackgroundColor(Color.WHITE)
            holder.showAllRequests.visibility = View.GONE
            holder.cancelButton.isEnabled = false

            if (position > dataUser.size - 1) {
                holder.itemView.visibility = View.GONE
                return
            }
            // An unloaded row shows its loading layer and asks for the user by touserid. Binding
            // it again before the answer arrives starts another lookup, and the last one to finish
            // is what gets cached.
            if (dataUser[position] == null) {
                holder.loadingFriendLayer.visibility = View.VISIBLE

                val requestJson = JsonObject()
                if (receivedRequests.size <= position) {
                    holder.itemView.visibility = View.GONE
                    return
                }
                val invitation = receivedRequests[position]
                // Sends e.g. {"id": <touserid of this invitation>}.
                requestJson.addProperty("id", invitation.touserid)
                val requestBody = RequestBody.create(MediaType.parse("application/json"), requestJson.toString())
                val disposable = Repository.MyArea.getInstance().getUserById(requestBody)
                        .compose(RxHelper().singleTransformer())
                        .subscribe({ user ->
                            onUserLoaded(invitation, holder, user)
                        }, {
                            // Lookup failed: show a placeholder user with a random id
                            val randomId = UUID.randomUUID().toString()
                            val user = User(id = randomId, username = randomId)
                            // The placeholder is cached like a real user, so that row does not
                            // retry the lookup on later binds.
                            onUserLoaded(invitation, holder, user)
                        })

                disposables.add(disposable)
            } else {
                dataUser[position]?.let { addUserToViewHolder(holder, it) }
            }
            val user = receivedRequests[position]
            // A rejected invitation is drawn at 30% opacity with no cancel button. Any other
            // status, including null, can be cancelled.
            if (!user.status.isNullOrEmpty() && user.status == "rejected") {
                holder.invitationContainer.alpha = .3f
                holder.cancelButton.isEnabled = false
                holder.cancelButton.visibility = View.GONE
            } else {
                holder.invitationContainer.alpha = 1f
                holder.cancelButton.visibility = View.VISIBLE
                holder.cancelButton.isEnabled = true
                holder.cancelButton.setOnClickListener {
                    // The position is read at click time because earlier removals shift rows.
                    // After row 0 is cancelled, the item bound at 2 is at 1.
                    val position = holder.adapterPosition
                    // Cancelling waits for the profile, because the broadcast carries its
                    // username.
                    if (position != RecyclerView.NO_POSITION && dataUser[position] != null) {
                        val intent = Intent("cancelSendingInvitation")
                        // setPackage limits delivery of the `cancelSendingInvitation` broadcast to
                        // receivers in this app.
                        intent.setPackage(requireContext().packageName)
                        intent.putExtra("contactName", dataUser[position]?.username)
                        intent.putExtra("invitation", receivedRequests[position] as Parcelable)
                        requireActivity().sendBroadcast(intent)
                        // Removes the same index from both lists so they stay aligned. The range
                        // update rebinds the rows that moved up.
                        receivedRequests.removeAt(position)
                        dataUser.removeAt(position)
                        notifyItemRemoved(position)
                        notifyItemRangeChanged(position, receivedRequests.size)
                    }
                    // Checked even when the click was ignored. Emptying the list this way swaps in
                    // the empty-state views.
                    if (receivedRequests.size == 0) showNoContent()
                }
            }

        }

        /**
         * Finds the invitation by identity rather than the old position, since cancellations may
         * have moved it. It returns if the row was removed meanwhile. The holder is filled only if
         * it still shows that row, because a recycled holder may now belong to another invitation.
         */
        private fun onUserLoaded(invitation: FriendInvitation, holder: ViewHolder, user: User) {
            val index = receivedRequests.indexOfFirst { it === invitation }
            if (index < 0) return
            dataUser[index] = user
            if (holder.adapterPosition == index) addUserToViewHolder(holder, user)
        }

        /**
         * Fills the name and a description built from R.string.prison with the username. The logo
         * is loaded circle-cropped, with the default logo while loading and on error. `context`
         * here is the outer fragment's, cast to non-null.
         */
        fun addUserToViewHolder(holder: ViewHolder, user: User) {
            holder.invitedUsername.text = user.getFullName()
            holder.invitedDescription.text = holder.itemView.context.getString(R.string.prison, user.username)
            val options = RequestOptions.circleCropTransform()
                    .error(ContextCompat.getDrawable(context as Context, R.drawable.default_user_logo_large))
                    .placeholder(ContextCompat.getDrawable(context as Context, R.drawable.default_user_logo_large))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            Glide.with(context as Context).load(user.logoUrl).apply(options).into(holder.invitedLogo)
            holder.loadingFriendLayer.visibility = View.GONE
        }


        /**
         * The count follows the invitations, and dataUser is kept the same length.
         */
        override fun getItemCount(): Int {
            return receivedRequests.size
        }

        /**
         * Looks each child view up once per holder, not on every bind.
         */
        inner class ViewHolder(rootView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(rootView) {
            val invitationContainer: ConstraintLayout = rootView.findViewById(R.id.pending_sent_request)
            val invitedUsername: MaterialTextView = rootView.findViewById(R.id.request_sent_username)
            val invitedDescription: MaterialTextView = rootView.findViewById(R.id.request_sent_user_description)
            val invitedLogo: AppCompatImageView = rootView.findViewById(R.id.request_sent_logo)
            val loadingFriendLayer: ConstraintLayout = rootView.findViewById(R.id.loading_sent_layer)
            val cancelButton: MaterialButton = rootView.findViewById(R.id.cancel_sent_request)
            val showAllRequests: MaterialTextView = rootView.findViewById(R.id.open_sent_requests)

        }
    }
}
