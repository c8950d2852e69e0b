/*
 * Shows the paged reviews for one point inside a bottom sheet, shows the signed-in user's own
 * review in a separate card, and lets that user post, edit or delete it. onCreateView reads the
 * point id and owner flag, binds views and wires listeners. onResume resets to page 1 and calls
 * getReviews, whose response goes either to populateData (list plus own card) or, after a send,
 * only to initMyReview. The myReview field links sending and deleting: when set, a send becomes an
 * edit and its id is sent. Every request is kept in one CompositeDisposable that is cleared when
 * the view is destroyed.
 */
package zenrolor.fragments

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.circularreveal.CircularRevealLinearLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import core.MyArea
import entities.data.common.User
import fragments.AuthorizationRequiredBottomSheetFragment
import fragments.BaseFragment
import fragments.bottom.contracts.BottomSheetController
import fragments.bottom.contracts.SupportBottomSheet
import fragments.profile.ProfileContactBottomFragment
import io.reactivex.disposables.CompositeDisposable
import net.talrolor.xmap.R
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import utils.MessageUtils
import utils.Preference
import utils.Repository
import utils.RequestUtils
import utils.RxHelper
import zenrolor.adapters.AdapterRates
import zenrolor.helpers.RateUtils
import zenrolor.helpers.ViewData
import zenrolor.models.Review
import zenrolor.models.ReviewResponse
import zenrolor.models.ReviewSent

class RatesFragment : BaseFragment(), SupportBottomSheet {

    /**
     * Sent as "xpointid" in every list and send request; stays empty when no argument supplies it.
     */
    private var appId = ""
    private lateinit var rateBar: AppCompatRatingBar
    private lateinit var reviewEdit: TextInputEditText
    private lateinit var ratesRecycle: RecyclerView
    private lateinit var adapter: AdapterRates
    private lateinit var newRateLl: CircularRevealLinearLayout
    private lateinit var sendBtn: MaterialButton
    private lateinit var reviewTitle: View
    private lateinit var myConstraint: ConstraintLayout
    private lateinit var avatar: AppCompatImageView
    private lateinit var characterInCenter: MaterialTextView
    private lateinit var username: MaterialTextView
    private lateinit var myRating: AppCompatRatingBar
    private lateinit var myMessage: MaterialTextView
    private lateinit var myEdit: AppCompatImageView
    private lateinit var myDelete: AppCompatImageView
    private lateinit var noResultTv: MaterialTextView
    private lateinit var myTitle: MaterialTextView
    private lateinit var myUpvote: MaterialTextView
    private lateinit var listTitle: MaterialTextView

    /**
     * Set by initMyReview when a response carries the user's review and cleared after a successful
     * delete; while set, sendReview edits instead of posting and deleteAction sends its id.
     */
    private var myReview: Review? = null
    /**
     * Assigned in onAttach only when the parent fragment implements the controller; while null,
     * the safe calls skip login prompts, profile sheets and rating-update publishes.
     */
    private var bottomSheetController: BottomSheetController? = null
    private var isOwner = false

    private val disposables = CompositeDisposable()
    /**
     * One-based page that the next getReviews call requests; populateData advances it after each
     * page while more pages remain.
     */
    private var pagenumber = 1
    private lateinit var scroll_view: NestedScrollView
    private lateinit var moreLabel: MaterialTextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_rates_wrapper, container, false)
        // Pan mode shifts the window so the review field stays visible above the keyboard instead
        // of resizing the layout.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // Without arguments the fragment keeps an empty point id and treats the user as not the
        // owner.
        arguments?.apply {
            appId = getString("keyXPointId", "")
            isOwner = getBoolean("keyXPointIsOwner", false)
        }
        findViews(view)
        // Three cases: an anonymous user picking stars has the rating reset to 0 and gets a login
        // sheet; a signed-in user picking stars gets the form and keyboard; a rating of 0 hides
        // the form. The reset to 0 also fires this listener again with 0, which lands in the last
        // branch.
        rateBar.setOnRatingBarChangeListener { _, progress, _ ->
            if (!MyArea.isAuthenticated() && progress > 0) {
                rateBar.rating = 0F
                val fragment = AuthorizationRequiredBottomSheetFragment.newInstance(
                    R.drawable.placeholder_connections_tab,
                    getString(R.string.rate_reviews_title),
                    ACTION_BACK)
                bottomSheetController?.showFragment(fragment)
            } else if (progress > 0) {
                newRateLl.visibility = View.VISIBLE
                reviewEdit.requestFocus()
                (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .showSoftInput(reviewEdit, InputMethodManager.SHOW_IMPLICIT)
            } else {
                newRateLl.visibility = View.GONE
            }
        }
        sendBtn.setOnClickListener { sendReview() }
        myEdit.setOnClickListener { editAction() }
        myDelete.setOnClickListener { askDelete() }
        moreLabel.setOnClickListener { getReviews() }
        // The list starts empty and is filled by populateData; tapping an author name hands it to
        // loadUserByName.
        adapter = AdapterRates(arrayListOf(), this, isOwner) { loadUserByName(it) }
        ratesRecycle.adapter = adapter
        ratesRecycle.layoutManager = LinearLayoutManager(context)
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The controller comes from the parent fragment, not the activity, so a fragment hosted
        // elsewhere has no controller.
        parentFragment?.apply {
            if (this is BottomSheetController) {
                bottomSheetController = this
            }
        }
    }

    override fun onResume() {
        // Reviews are reloaded from the first page on every resume.
        pagenumber = 1
        getReviews()
        super.onResume()
    }

    /**
     * Clearing drops pending subscriptions so late responses cannot touch views that no longer
     * exist, while the container stays usable if the view is created again.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun onPause() {
        // Hides any keyboard opened for the review field before the fragment leaves the screen.
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(reviewEdit.windowToken, 0)
        super.onPause()
    }

    private fun findViews(v: View) {
        rateBar = v.findViewById(R.id.rating_bar)
        reviewEdit = v.findViewById(R.id.review_edit)
        ratesRecycle = v.findViewById(R.id.last_ratings_recycle)
        newRateLl = v.findViewById(R.id.review_layout)
        sendBtn = v.findViewById(R.id.send_button)
        reviewTitle = v.findViewById(R.id.review_title)
        myConstraint = v.findViewById(R.id.my_constraint)
        avatar = v.findViewById(R.id.avatar)
        characterInCenter = v.findViewById(net.talrolor.calldoctors.R.id.character_on_center)
        username = v.findViewById(R.id.my_username)
        myRating = v.findViewById(R.id.my_rating)
        myMessage = v.findViewById(R.id.my_message)
        myEdit = v.findViewById(R.id.my_edit)
        myDelete = v.findViewById(R.id.my_delete)
        noResultTv = v.findViewById(R.id.list_empty)
        myTitle = v.findViewById(R.id.my_title)
        myUpvote = v.findViewById(R.id.my_upvoteTv)
        listTitle = v.findViewById(R.id.list_title)
        scroll_view = v.findViewById(R.id.scroll_view)
        moreLabel = v.findViewById(R.id.load_more)
    }

    /**
     * Requests one page of 10 reviews for the current page number, using the authenticated or
     * anonymous endpoint. With isMyReview true only the own-review card is refreshed, leaving the
     * list and page number untouched.
     */
    private fun getReviews(isMyReview: Boolean = false) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("xpointid", appId)
        jsonObject.addProperty("pagesize", 10)
        jsonObject.addProperty("pagenumber", pagenumber)

        val body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())

        val disposable =
            if (MyArea.isAuthenticated()) {
                Repository.MyArea.getInstance().getReviewList(body)
            } else {
                Repository.MyArea.getInstance().getReviewListAnon(body)
            }
                .compose(RxHelper<ReviewResponse>().singleTransformer())
                .subscribe(
                    {
                        if (isMyReview) {
                            initMyReview(it.myreview)
                        } else {
                            populateData(it)
                        }
                    },
                    { throwable ->
                        RequestUtils.onError(this, throwable)
                    }
                )
        disposables.add(disposable)
    }

    /**
     * Page 1 replaces the own-review card and empties the adapter before adding items; later pages
     * reset neither.
     */
    private fun populateData(data: ReviewResponse) {
        if (pagenumber == 1) {
            initMyReview(data.myreview)
            adapter.clearReviews()
        }
        // The user's own review is shown separately, so it is left out of the list
        val filterList =
            if (data.myreview == null) {
                data.pagedlist.pageData
            } else {
                data.pagedlist.pageData.filterNot { it.id == data.myreview!!.id }
            }

        listTitle.isVisible = true

        if (filterList.isNotEmpty()) {
            ratesRecycle.isVisible = true
            adapter.setReviews(filterList)
            noResultTv.isGone = true
        } else {
            ratesRecycle.isGone = true
            noResultTv.isVisible = true
        }

        // Example: with 3 total pages, loading page 1 sets pagenumber to 2 and shows the "more"
        // label, whose click loads page 2; after page 3 loads, 3 > 3 fails and the label is
        // hidden.
        if (data.pagedlist.totalpages > pagenumber) {
            pagenumber++
            moreLabel.isVisible = true
        } else {
            moreLabel.isGone = true
        }
    }

    /**
     * Always collapses the input form. With no review the rating bar and title invite a new one;
     * with a review the card is filled and the bar is hidden so a second review cannot be started.
     */
    private fun initMyReview(review: Review?) {
        newRateLl.isGone = true
        if (review == null) {
            reviewTitle.isVisible = true
            rateBar.isVisible = true
            myConstraint.isGone = true
            myTitle.isGone = true
        } else {
            reviewTitle.isGone = true
            rateBar.isGone = true
            myReview = review
            RateUtils.setUserData(
                requireContext(),
                ViewData(
                    avatar,
                    characterInCenter,
                    username,
                    review.author))
            myUpvote.text = "Upvote (" + review.upvotecount + ")"
            myRating.rating = review.rating.toFloat()
            myMessage.text = review.message
            myConstraint.isVisible = true
            myTitle.isVisible = true
        }
    }

    /**
     * Sends the text and the star rating rounded to a whole number, for example 3.5 becomes 4; the
     * id is added only when myReview is set.
     */
    private fun sendReview() {
        val jsonObject = JsonObject()
        jsonObject.addProperty("xpointid", appId)
        jsonObject.addProperty("msg", reviewEdit.text.toString())
        jsonObject.addProperty("rating", Math.round(rateBar.rating))
        myReview?.apply {
            jsonObject.addProperty("id", id)
        }

        val body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())

        val disposable =
            if (myReview == null) {
                Repository.MyArea.getInstance().postReview(body)
            } else {
                Repository.MyArea.getInstance().editReview(body)
            }
                .compose(RxHelper<ReviewSent>().singleTransformer())
                .subscribe(
                    {
                        // Publishes the update to the controller, then reloads only the own-review
                        // card, so the list keeps its page and position.
                        bottomSheetController?.publish(actionUpdateRating, null)
                        getReviews(isMyReview = true)
                    },
                    {
                        // Re-enables the send button so the user can retry after the error is
                        // reported.
                        sendBtn.isEnabled = true
                        RequestUtils.onError(this, it)
                    }
                )

        disposables.add(disposable)
    }

    /**
     * The edit icon sits inside the own-review card, which initMyReview shows only after setting
     * myReview, so the non-null assertion holds while the card is visible.
     */
    private fun editAction() {
        val review = myReview!!
        reviewEdit.setText(review.message)
        rateBar.rating = review.rating.toFloat()
        reviewTitle.isVisible = true
        rateBar.isVisible = true
        newRateLl.isVisible = true
        myTitle.isGone = true
        myConstraint.isGone = true
    }

    /**
     * deleteAction runs only when the dialog reports the negative button; any other button just
     * closes it.
     */
    private fun askDelete() {
        val listener = DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            if (which == DialogInterface.BUTTON_NEGATIVE) deleteAction()
        }
        context?.apply {
            val msg = resources.getString(R.string.review_delete_question)
            MessageUtils.showAlert(
                this,
                null,
                msg,
                android.R.string.cancel,
                R.string.meonmap_profile_remove_remove,
                null, listener,
                false,
                null)
        }
    }

    /**
     * Runs only when an access token is stored, using a separately built repository that receives
     * the token in the header string.
     */
    private fun deleteAction() {
        Preference.getAccessToken(requireContext())?.run {
            val jsonObject = JsonObject()
            myReview?.apply {
                jsonObject.addProperty("id", id)
            }
            val body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
            val repository = Repository.MyArea.createInstance(null, RequestUtils.customHttpClient)
            // Inside run, this is the token string, so the header reads "appnettoken" followed by
            // the token.
            repository.deleteReview("appnettoken $this", body)
                .compose(RxHelper<ResponseBody>().singleTransformer())
                .subscribe(
                    {
                        // After deletion the rating bar and text are cleared, myReview is dropped
                        // and reviews reload from page 1, so initMyReview shows the empty rating
                        // bar again.
                        rateBar.rating = 0F
                        reviewEdit.setText("")
                        bottomSheetController?.publish(actionUpdateRating, null)
                        myReview = null
                        pagenumber = 1
                        getReviews()
                    }, {
                        // The qualified this is needed because plain this here is the token
                        // string, not the fragment.
                        RequestUtils.onError(this@RatesFragment, it)
                    }
                )
                .apply { disposables.add(this) }
        }
    }

    /**
     * A null name returns without a request; otherwise the body is a JSON object with the single
     * key "name".
     */
    private fun loadUserByName(userName: String?) {
        userName ?: return
        val body = RequestBody.create(
            MediaType.parse("application/json"),
            Gson().toJson(mapOf("name" to userName))
        )
        Repository.MyArea.getInstance().getUserByNameOverSingle(body)
            .compose(RxHelper<User>().singleTransformer())
            .subscribe(
                { user -> showProfile(user) },
                { RequestUtils.onError(this, it) }
            )
            .apply { disposables.add(this) }
    }

    /**
     * Passes the loaded user under the key "user" to the profile sheet shown through the
     * controller.
     */
    private fun showProfile(user: User) {
        val bundle = bundleOf("user" to user)
        val fragment = ProfileContactBottomFragment().apply {
            arguments = bundle
        }
        bottomSheetController?.showFragment(fragment)
    }

    /**
     * Nested scrolling is on only while this page is visible, so the scroll view works with the
     * sheet's own scrolling only then.
     */
    override fun appear() {
        scroll_view.isNestedScrollingEnabled = true
    }

    override fun leave() {
        scroll_view.isNestedScrollingEnabled = false
    }

    /**
     * Actions published through the controller are ignored here.
     */
    override fun caught(action: String, data: Bundle?) {
    }

    override fun getTitle() = "Rates and reviews"

    override fun showDivider() = true

    override fun canFinish() = true

    companion object {
        /**
         * Published to the controller after each successful send or delete so that other listeners
         * can refresh the rating.
         */
        const val actionUpdateRating = "action_update_rating"
        /**
         * Passed to the login sheet as the action it should take.
         */
        private const val ACTION_BACK = "actionBack"
    }

}
