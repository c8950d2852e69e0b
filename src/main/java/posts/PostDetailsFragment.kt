/*
 * Shows one post's details and lets its owner edit or delete it, while any viewer can open the
 * author or play an attached video. onCreateView takes the post from the "post" argument that
 * newInstance sets, binds every view in findViews, and then fills them in populateDetails. The
 * order matters because every view field is lateinit. When the edit screen returns under request
 * code 1002 with an updated post, populateDetails runs again. Both a finished edit and a
 * successful delete broadcast the needRefresh action, and the delete request's subscription is
 * held in a CompositeDisposable.
 */
package posts

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.circularreveal.CircularRevealLinearLayout
import com.google.android.material.textview.MaterialTextView
import com.google.gson.JsonObject
import entities.data.applications.PointPost
import extensions.getPostIdentifier
import fragments.BaseFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.text.SimpleDateFormat
import java.util.Locale
import media.activities.VideoPlayerActivity
import net.talrolor.xmap.R
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import utils.MessageUtils
import utils.Preference
import utils.Repository
import utils.RequestUtils
import utils.RxHelper
import utils.Utils

/**
 * Open so that subclasses can override onAuthorClick, the only open member, to change where
 * tapping the author leads.
 */
open class PostDetailsFragment : BaseFragment() {

    lateinit var titleTv: MaterialTextView
    lateinit var typeTv: MaterialTextView
    lateinit var nameTv: MaterialTextView
    lateinit var bodyTv: MaterialTextView
    lateinit var cityTv: MaterialTextView
    lateinit var dateTv: MaterialTextView

    lateinit var avatarIv: AppCompatImageView
    lateinit var avatarIn: MaterialTextView
    lateinit var imageIv: AppCompatImageView
    lateinit var videoPlay: AppCompatImageView

    lateinit var editContainer:CircularRevealLinearLayout

    lateinit var scrollView: NestedScrollView

    /**
     * Must be supplied through the "post" argument. If it is absent, the field stays unset and the
     * first read in populateDetails throws.
     */
    lateinit var postData: PointPost
    /**
     * Recomputed on every populateDetails call. It controls whether the edit/delete row is shown.
     */
    var isOwner = false

    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_post_details, container, false)

        // If the argument is missing, the let block is skipped and postData is left uninitialised.
        arguments?.getParcelable<PointPost>("post")?.let {
            postData = it
        }


        findViews(view)
        populateDetails()

        nameTv.setOnClickListener(this::onAuthorClick)

        view.findViewById<View>(R.id.avatar).setOnClickListener(this::onAuthorClick)

        view.findViewById<View>(net.talrolor.calldoctors.R.id.edit).setOnClickListener(this::openEdit)
        view.findViewById<View>(net.talrolor.calldoctors.R.id.delete).setOnClickListener(this::deletePost)


        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            // 1002 is the request code openEdit passes to startActivityForResult. The reply is
            // used only when the result is OK and the extras carry a non-null "post".
            if (requestCode == 1002) {
                if (data != null) {

                    val post = data.getParcelableExtra<PointPost>("post")
                    if (post != null) {
                        postData = post
                        populateDetails()
                        requireActivity().sendBroadcast(Intent(needRefresh))
                    }

                }
            }
        }
    }

    private fun populateDetails() {
        titleTv.text = postData.title
        typeTv.text = postData.type
        // If both parts are empty, the template yields " ", which isBlank catches, so the username
        // is shown instead. If only the first name is "Ann", the result is "Ann " with a trailing
        // space, which is not blank and is kept.
        var name = "${postData.author.firstname} ${postData.author.lastname}"
        if (name.isBlank()) {
            name = postData.author.username
        }
        nameTv.text = name
        bodyTv.text = postData.description
        cityTv.text = postData.city_name


        // When no user is stored, the left side is null. It then matches only a null userid, so
        // the owner row normally stays hidden.
        isOwner = Preference.getUser(requireContext())?.id == postData.userid


        editContainer.visibility = if(isOwner) View.VISIBLE else View.GONE


        // Input is parsed as ISO-style local date-time and shown as abbreviated month, day, year
        // and 12-hour time. Both formats use the default time zone, so the clock value is not
        // shifted. A parse failure or a null result leaves the date empty.
        try {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT)
            val toFormat = SimpleDateFormat("MMM d yyyy hh:mm aaa", Locale.ROOT)
            var dateStr = format.parse(postData.addedon)
            dateTv.text = toFormat.format(dateStr!!)
        } catch (e: Exception) {
            dateTv.text = ""
        }


        // A drawable picked from the post type. It serves as the placeholder while loading and as
        // the image when the post has neither a cover nor a video URL.
        val dot = resources.getPostIdentifier(postData.type)

        // Load to image
        if (postData.cover_image_url.isNotBlank()) {
            // Priority is cover image, then the video URL, then the type drawable alone.
            Glide
                .with(requireContext())
                .load(postData.cover_image_url)
                .placeholder(dot)
                .into(imageIv)
        } else if (!postData.anyVideoUrl().isNullOrBlank()) {
            Glide
                .with(requireContext())
                .load(postData.anyVideoUrl())
                .placeholder(dot)
                .into(imageIv)
        } else {
            Glide
                .with(requireContext())
                .load(dot)
                .into(imageIv)
        }

        val hasVideo = !postData.anyVideoUrl().isNullOrBlank()
        // INVISIBLE keeps the button's layout space. The listener is cleared so that a repopulated
        // post without a video doesn't keep a click handler from the earlier post.
        if (!hasVideo) {
            videoPlay.visibility = View.INVISIBLE
            videoPlay.setOnClickListener(null)
        } else {
            videoPlay.visibility = View.VISIBLE

            videoPlay.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // postData is read when the tap happens, so after an edit the player receives
                    // the updated URL.
                    videoPlay.context?.let {
                        val intent = Intent(it, VideoPlayerActivity::class.java)
                        intent.putExtra("VIDEO_URL", postData.anyVideoUrl())
                        startActivity(intent)
                    }
                }
            })
        }


        avatarIn.visibility = View.VISIBLE
        // The initial is shown by default and hidden only once the avatar loads. An empty username
        // gives an empty initial.
        avatarIn.text = postData.author.username.firstOrNull()?.toString() ?: ""

        val options = RequestOptions
            .circleCropTransform()
            .diskCacheStrategy(DiskCacheStrategy.ALL)

        val ovalPlaceholder = Utils.generateOvalDrawable(postData.author.username)

        Glide
            .with(requireContext())
            .load(postData.author.avatarurl)
            .placeholder(ovalPlaceholder)
            .listener(object : RequestListener<Drawable> {
                // Returning false here and in onResourceReady lets Glide carry on with its normal
                // placeholder and target handling. The callbacks only toggle the initial overlay.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    avatarIn.visibility = View.VISIBLE
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    avatarIn.visibility = View.INVISIBLE
                    return false
                }
            })
            .apply(options)
            .into(avatarIv)
    }


    /**
     * Reuses PostsActivity with action "newPost" but passes the existing post. The edited result
     * comes back through onActivityResult.
     */
    private fun openEdit(v: View) {
        val intent = Intent(requireContext(), PostsActivity::class.java)
        intent.putExtra("action", "newPost")
        intent.putExtra("post", postData)
        startActivityForResult(intent, 1002)
    }

    private fun deletePost(v: View) {
        // Only BUTTON_NEGATIVE runs deleteAction. Every button dismisses the dialog first.
        val listener = object : DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface?, p1: Int) {
                p0?.dismiss()
                when (p1) {
                    DialogInterface.BUTTON_NEGATIVE -> {
                        deleteAction()
                    }
                }
            }
        }
        context?.let {
            val mess = it.resources.getString(R.string.review_delete_question)
            MessageUtils.showAlert(
                context = it,
                message = mess,
                btn1 = android.R.string.cancel,
                btn2 = R.string.meonmap_profile_remove_remove,
                listener = listener
            )
        }
    }


    /**
     * Does nothing when no access token is stored. Otherwise it posts {"id": postId} with an
     * "appnettoken <token>" authorisation value.
     */
    private fun deleteAction() {

        val token = Preference.getAccessToken(requireContext())

        token?.let {
            val json = JsonObject()
            json.addProperty("id", postData.id)

            val body = RequestBody.create(
                MediaType.parse("application/json"),
                json.toString()
            )

            val service = Repository.MyArea.createInstance(
                null,
                RequestUtils.customHttpClient
            )
            // Captured before subscribing so that the success broadcast works even if the fragment
            // has since detached, when requireContext would throw.
            val appContext = requireContext().applicationContext
            val disposable = service.deletePost(
                accessToken = "appnettoken ${it}",
                requestBody = body
            ).compose(
                RxHelper<ResponseBody>().singleTransformer()
            ).subscribe(
                Consumer { mdb ->
                    appContext.sendBroadcast(Intent(needRefresh))
                    // Navigating back and reporting errors happen only while the fragment still
                    // has a view. This avoids touching the activity after teardown.
                    if (view != null) requireActivity().onBackPressed()
                },
                Consumer { t ->
                    if (view != null) RequestUtils.onError(this, t)
                }
            )
            // Held so that the pending request can be disposed together with the fragment's other
            // subscriptions.
            disposables.add(disposable)
        }

    }


    protected open fun onAuthorClick(view: View) {
        // The cast requires the host to be PostsActivity. Subclasses hosted elsewhere must
        // override this method.
        val activity = this.activity as PostsActivity
        activity.openAuthor(postData.author.username)
    }


    private fun findViews(view: View) {
        scrollView = view.findViewById(R.id.scroll_view)
        titleTv = view.findViewById(R.id.titleTv)
        typeTv = view.findViewById(R.id.typeTv)
        nameTv = view.findViewById(R.id.nameTv)
        bodyTv = view.findViewById(R.id.bodyTv)
        cityTv = view.findViewById(R.id.cityTv)
        dateTv = view.findViewById(R.id.dateTv)
        // R.id.avatar is the same view that onCreateView also looks up to attach the author click.
        avatarIv = view.findViewById(R.id.avatar)
        avatarIn = view.findViewById(R.id.ownerInitials)
        imageIv = view.findViewById(R.id.imageIv)
        videoPlay = view.findViewById(R.id.videoPlay)
        editContainer = view.findViewById(R.id.container_owner_options)
    }


    companion object {

        /**
         * Broadcast action sent after a successful edit or delete.
         */
        const val needRefresh = "need_refresh"

        /**
         * Puts the post under the "post" key, which onCreateView reads back.
         */
        fun newInstance(post: PointPost): PostDetailsFragment {
            val fragment = PostDetailsFragment()
            val args = Bundle()
            args.putParcelable("post", post)
            fragment.arguments = args
            return fragment
        }
    }
}
