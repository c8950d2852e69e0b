/*
 * Shows a list of reviews and lets the owner reply to them and edit or delete those replies, while
 * any viewer can toggle an upvote, each through a network call. onBindViewHolder sets what each
 * row shows from its Review and wires click listeners to the private action methods. Each action
 * sends a JSON body through Repository.MyArea, and its success callback changes the same Review
 * object held in dataSource as well as the bound views, so a later rebind shows the new state. All
 * subscriptions go into one CompositeDisposable, which is cleared when the fragment's lifecycle
 * reaches ON_DESTROY.
 */
package zenrolor.adapters

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textview.MaterialTextView
import com.google.gson.JsonObject

import fragments.BaseFragment

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import net.talrolor.xmap.R

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import utils.MessageUtils
import utils.Preference
import utils.Repository
import utils.RequestUtils
import utils.RxHelper

import zenrolor.helpers.RateUtils
import zenrolor.helpers.ViewData
import zenrolor.models.Author
import zenrolor.models.ReplyResult
import zenrolor.models.Review
import zenrolor.view_holders.RatestVh

/**
 * dataSource is held by reference and changed in place by setReviews, clearReviews and the reply
 * callbacks. isOwner turns the reply, edit and delete controls on or off for every row.
 */
class AdapterRates(private val dataSource: ArrayList<Review>,
                   private val fragment: BaseFragment,
                   private val isOwner: Boolean,
                   val onIconClick: (String?) -> Unit) : RecyclerView.Adapter<RatestVh>() {

    /**
     * clear() disposes pending requests but leaves the container able to accept new ones.
     */
    private var disposables = CompositeDisposable()

    /**
     * Clearing on ON_DESTROY cancels in-flight requests, so their callbacks never touch views of a
     * destroyed fragment.
     */
    init {
        fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) disposables.clear()
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RatestVh {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rate, parent, false)
        return RatestVh(view)
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    override fun onBindViewHolder(holder: RatestVh, position: Int) {

        val review = dataSource[position]

        // Rows are recycled, so both branches must set visibility, or a hidden view would carry
        // over to another review.
        if (review.message.isEmpty()) {
            holder.messageTv.visibility = View.GONE
        }
        else {
            holder.messageTv.visibility = View.VISIBLE
            holder.messageTv.text = review.message
        }

        // The reply button is offered only while no reply exists. Once there is a reply, the edit
        // and delete buttons take its place.
        if (isOwner && review.reply == null) {
            holder.replyBtn.visibility = View.VISIBLE
        }
        else {
            holder.replyBtn.visibility = View.GONE
        }

        // A reply is itself stored as a Review in review.reply.
        if (review.reply != null) {

            holder.replyMessage.text = review.reply!!.message

            RateUtils.setUserData(fragment.requireContext(), ViewData(
                    holder.avatarReply, holder.characterReply,
                    holder.usernameReply, review.reply!!.author
            ))

            holder.replyGroup.visibility = View.VISIBLE

            if (isOwner) {
                holder.editBtn.visibility = View.VISIBLE
                holder.deleteBtn.visibility = View.VISIBLE
            }
            else {
                holder.editBtn.visibility = View.GONE
                holder.deleteBtn.visibility = View.GONE
            }
        }
        else {
            holder.replyGroup.visibility = View.GONE
            holder.editBtn.visibility = View.GONE
            holder.deleteBtn.visibility = View.GONE
        }

        holder.rateRb.rating = review.rating.toFloat()

        RateUtils.setUserData(fragment.requireContext(), ViewData(
                holder.avatarImg, holder.characterOnCenter,
                holder.nameTv, review.author
        ))

        // For example, an upvotecount of 3 shows "Upvote (3)".
        holder.upvoteTv.text = "Upvote (${review.upvotecount})"

        // This only reveals the input group. Nothing is sent until sendButton is pressed.
        holder.replyBtn.setOnClickListener {
            it.visibility = View.GONE
            holder.replyEditGroup.visibility = View.VISIBLE
        }

        holder.sendButton.setOnClickListener {
            sendReply(holder, review)
        }

        // editBtn is visible only when review.reply is non-null, and that is what the !! relies
        // on.
        holder.editBtn.setOnClickListener {
            editAction(holder, review.reply!!.message)
        }

        holder.deleteBtn.setOnClickListener {
            askDelete(holder, review)
        }

        holder.upvoteTv.setOnClickListener {
            toggleUpvote(holder.upvoteTv, review)
        }

        holder.avatarImg.setOnClickListener {
            onIconClick.invoke(review.author?.username)
        }

        // A tap on a reply avatar does nothing for the owner.
        holder.avatarReply.setOnClickListener {
            if (!isOwner) {
                onIconClick.invoke(review.reply?.author?.username)
            }
        }
    }

    private fun sendReply(holder: RatestVh, review: Review) {

        val replyText = holder.replyEt.text.toString()

        // Text such as "   " is rejected with a message and no request is made.
        if (replyText.isBlank()) {
            fragment.showMessage(fragment.getString(R.string.reply_empty_error))
            return
        }

        val body = JsonObject()

        body.addProperty("msg", holder.replyEt.text.toString())

        // An existing reply is edited by its own id, and a new one is attached by the review id.
        // For example, the body is {"msg":"Thanks","reviewid":...}.
        if (review.reply != null) {
            body.addProperty("id", review.reply!!.id)
        }
        else {
            body.addProperty("reviewid", review.id)
        }

        val requestBody = RequestBody.create(MediaType.parse("application/json"), body.toString())

        var disposable: Disposable? = null

        if (review.reply != null) {
            disposable = Repository.MyArea.instance.editReply(requestBody)
                    .compose(RxHelper().singleTransformer())
                    .subscribe(Consumer {
                        showNewReply(holder, it, review)
                    }, Consumer {
                        RequestUtils.onError(fragment, it)
                    })
        }
        else {
            disposable = Repository.MyArea.instance.postReply(requestBody)
                    .compose(RxHelper().singleTransformer())
                    .subscribe(Consumer {
                        showNewReply(holder, it, review)
                    }, Consumer {
                        RequestUtils.onError(fragment, it)
                    })
        }

        disposables.add(disposable)
    }

    private fun showNewReply(holder: RatestVh, reply: ReplyResult, review: Review) {
        // The shown text comes from the input field, while the stored reply below keeps the
        // message returned by the server.
        holder.replyMessage.text = holder.replyEt.text.toString()
        holder.replyEditGroup.visibility = View.GONE

        var author: Author? = null
        // If no user is stored, author stays null and the reply's avatar and name views keep
        // whatever they showed before.
        val user = Preference.getUser(fragment.requireContext())

        if (user != null) {

            author = Author(null, user.firstName, user.lastName, user.username, user.logoUrl)

            RateUtils.setUserData(fragment.requireContext(), ViewData(
                    holder.avatarReply, holder.characterReply,
                    holder.usernameReply, author
            ))
        }

        // Storing the reply on the review makes a rebind show it and keeps the !! in the edit
        // listener valid. Fields not returned by the server get zero, empty or false values.
        review.reply = Review(
                reply.id,
                reply.xpointid,
                reply.message,
                0, "", "", "",
                author, null, 0, false
        )

        holder.replyGroup.visibility = View.VISIBLE
        holder.editBtn.visibility = View.VISIBLE
        holder.deleteBtn.visibility = View.VISIBLE
    }

    /**
     * The edit field is filled with the current text. Because review.reply stays set, the next
     * send goes through the edit branch of sendReply.
     */
    private fun editAction(holder: RatestVh, reply: String) {

        holder.replyEt.setText(reply)
        holder.replyGroup.visibility = View.GONE
        holder.editBtn.visibility = View.GONE
        holder.deleteBtn.visibility = View.GONE
        holder.replyEditGroup.visibility = View.VISIBLE
    }

    private fun askDelete(holder: RatestVh, review: Review) {

        // Only a BUTTON_NEGATIVE click deletes. Any other button just dismisses the dialog.
        val listener = DialogInterface.OnClickListener { di, i ->
            di.dismiss()
            if (i == DialogInterface.BUTTON_NEGATIVE) {
                deleteAction(holder, review)
            }
        }

        val context = fragment.requireContext()
        val message = context.resources.getString(R.string.review_delete_question)
        val declineButtonTitle = android.R.string.cancel
        val mainButtonTitle = R.string.meonmap_profile_remove_remove
        MessageUtils.showAlert(context, message = message, declineButtonTitle = declineButtonTitle,
                mainButtonTitle = mainButtonTitle, listener = listener)
    }

    private fun deleteAction(holder: RatestVh, review: Review) {

        // Without an access token the delete is skipped silently.
        val userToken = Preference.getAccessToken(fragment.requireContext()) ?: return

        val body = JsonObject()
        body.addProperty("id", review.reply!!.id)

        val requestBody = RequestBody.create(MediaType.parse("application/json"), body.toString())

        // Unlike sendReply, this call and toggleUpvote build a client with createInstance and pass
        // the token in a header as "appnettoken <token>".
        val disposable = Repository.MyArea
                .createInstance(null, RequestUtils.customHttpClient)
                .deleteReply("appnettoken $userToken", requestBody)
                .compose(RxHelper().singleTransformer())
                .subscribe(Consumer<ResponseBody> {
                    review.reply = null

                    // The holder may have been rebound to another row while the request ran. The
                    // identity check updates the views only if they still show this review;
                    // otherwise the cleared reply appears at the next bind.
                    if (dataSource.getOrNull(holder.adapterPosition) === review) {
                        holder.replyGroup.visibility = View.GONE
                        holder.editBtn.visibility = View.GONE
                        holder.deleteBtn.visibility = View.GONE
                        holder.replyBtn.visibility = View.VISIBLE
                    }
                }, Consumer {
                    RequestUtils.onError(fragment, it)
                })

        disposables.add(disposable)
    }

    private fun toggleUpvote(view: MaterialTextView, review: Review) {

        val userToken = Preference.getAccessToken(fragment.requireContext()) ?: return

        // Disabling blocks a second toggle while a request is in flight. Both callbacks enable the
        // view again.
        view.isEnabled = false

        val body = JsonObject()
        body.addProperty("reviewid", review.id)

        val requestBody = RequestBody.create(MediaType.parse("application/json"), body.toString())

        val disposable = Repository.MyArea
                .createInstance(null, RequestUtils.customHttpClient)
                .toggleUpvote("appnettoken $userToken", requestBody)
                .compose(RxHelper().singleTransformer())
                .subscribe(Consumer<ResponseBody> {

                    // The flip is done locally after success. For example, false with 4 becomes
                    // true with 5, and true with 5 becomes false with 4.
                    review.upvotedbyuser = !review.upvotedbyuser

                    if (review.upvotedbyuser) {
                        review.upvotecount = review.upvotecount + 1
                    }
                    else {
                        review.upvotecount = review.upvotecount - 1
                    }

                    view.text = "Upvote (${review.upvotecount})"
                    view.isEnabled = true

                }, Consumer {
                    view.isEnabled = true
                    RequestUtils.onError(fragment, it)
                })

        disposables.add(disposable)
    }

    /**
     * Appends to the current list rather than replacing it, so call clearReviews first to replace
     * it.
     */
    fun setReviews(data: List<Review>) {
        dataSource.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Clears the shared list in place, which also affects the caller's ArrayList passed to the
     * constructor.
     */
    fun clearReviews() {
        dataSource.clear()
        notifyDataSetChanged()
    }
}
