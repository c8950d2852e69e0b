/*
 * Shows the business contacts passed in the fragment arguments as a list, marks the entry whose
 * username matches the stored username as the current user, and hands a tapped contact to the
 * subclass through openProfile. onCreateView builds one ContactPresenter per contact and starts
 * one user lookup per row before binding the adapter. Each lookup result copies name and logo
 * fields into the matching presenter's User and resubmits a fresh copy of the list so the adapter
 * rebinds. Row taps travel through the adapter's PublishSubject to onSelected. Lookups and the
 * click subscription share one CompositeDisposable, which is disposed in onDestroy.
 */
package fragments.business_contacts

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.textview.MaterialTextView
import com.google.gson.JsonObject
import entities.data.applications.BusinessContact
import entities.data.common.User
import fragments.BaseFragment
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import media.activities.ImagePreviewActivity
import net.talrolor.xmap.R
import okhttp3.MediaType
import okhttp3.RequestBody
import utils.Preference
import utils.Repository
import utils.RxHelper
import utils.Utils

abstract class BusinessContactsBase : BaseFragment() {

    companion object {
        /**
         * Argument key for the ArrayList of BusinessContact parcelables; without it onCreateView
         * returns no view.
         */
        const val keyContactBusiness = "keyContactBusiness"
    }

    data class ContactPresenter(val user: User) {
        /**
         * Set only when the contact's username equals the stored username, ignoring case; the
         * adapter then shows the "you" label and disables the row.
         */
        var isMe = false
    }

    private lateinit var recyclerView: RecyclerView
    /**
     * Rebuilt on each onCreateView; onUserReceived later edits the User objects of these
     * presenters in place.
     */
    private val dataSource = arrayListOf<ContactPresenter>()
    private val disposables = CompositeDisposable()

    abstract fun openProfile(data: Bundle)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val contact = arguments?.getParcelableArrayList<BusinessContact>(keyContactBusiness)
            ?: return null
        val myName = Preference.getUsername(requireContext())
        dataSource.clear()
        contact.forEach {
            // Uses roleOverride when it is non-empty, otherwise the mapped roleId, which must then
            // be non-null.
            val role = if (it.roleOverride.isNullOrEmpty()) convertRoleToBeauty(it.roleId!!)
            else it.roleOverride
            val user = User(it.id, username = it.username, description = role)
            val presenter = ContactPresenter(user)
            if (it.username.equals(myName, ignoreCase = true))
                presenter.isMe = true
            dataSource.add(presenter)
        }
        // Starts one lookup per presenter; results reach the rows later through onUserReceived.
        requestUsers()
        val adapter = Adapter()
        // The first submit passes dataSource itself, so later updates submit a copy, because
        // ListAdapter ignores a resubmit of the same list instance.
        adapter.submitList(dataSource)
        disposables.add(adapter.clickEvent.subscribe(::onSelected))
        val view = inflater.inflate(R.layout.layout_contact_business, container, false)
        // Runs before the RecyclerView lookup, so an override can adjust the root view first.
        initViews(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.also {
            it.adapter = adapter
            it.setHasFixedSize(true)
            it.layoutManager = LinearLayoutManager(context)
        }
        return view
    }

    /**
     * Maps known role codes to display text, so "OWNR" becomes "Owner", and returns any other
     * code, such as "XYZ", unchanged.
     */
    private fun convertRoleToBeauty(role: String): String {
        when (role) {
            "ADMN" -> return "Administrator"
            "OWNR" -> return "Owner"
            "_CEO" -> return "CEO"
            else -> return role
        }
    }

    private fun requestUsers() {
        dataSource.forEach {
            // Request body for one row is {"name": <username>}.
            val json = JsonObject().also { json ->
                json.addProperty("name", it.user.username)
            }
            val requestBody = RequestBody.create(MediaType.parse("application/json"), json.toString())
            val d = Repository.MyArea.getInstance()
                .getUserByNameOverSingle(requestBody)
                .compose(RxHelper().singleTransformer())
                .subscribe(::onUserReceived, ::onUserReceivedError)
            disposables.add(d)
        }
    }

    /**
     * Matches presenters by username, ignoring case, so a result for "Bob" also updates a row
     * stored as "bob", as well as every duplicate of that name. It then submits a new list so the
     * adapter diffs and rebinds.
     */
    private fun onUserReceived(user: User) {
        dataSource.forEach {
            if (it.user.username.equals(user.username, ignoreCase = true).not())
                return@forEach
            it.user.also { exists ->
                exists.firstName = user.firstName
                exists.lastName = user.lastName
                exists.logoUrl = user.logoUrl
            }
        }
        (recyclerView.adapter as? Adapter)?.submitList(dataSource.toMutableList())
    }

    /**
     * A failed lookup is only printed, and the row keeps the role and username it was built with.
     */
    private fun onUserReceivedError(error: Throwable) {
        error.printStackTrace()
    }

    private fun onSelected(user: User) {
        Bundle().let {
            // The subclass reads the tapped User from the "user" key.
            it.putParcelable("user", user)
            openProfile(it)
        }
    }

    override fun onDestroy() {
        // Disposing cancels any lookups still pending and the click subscription, and anything
        // added to a disposed CompositeDisposable is disposed at once.
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * The default makes the root clickable and focusable, so taps on its empty space are consumed
     * by it, and gives it a white background.
     */
    open fun initViews(rootView: View, savedInstanceState: Bundle?) {
        rootView.isClickable = true
        rootView.isFocusable = true
        rootView.setBackgroundColor(Color.WHITE)
    }

    private inner class Adapter : ListAdapter<ContactPresenter, ViewHolder>(Diff()) {

        /**
         * A PublishSubject delivers a tap only to observers subscribed at that moment;
         * onCreateView subscribes right after creating the adapter.
         */
        private val clickSubject = PublishSubject.create<User>()

        val clickEvent: Observable<User> = clickSubject

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_business_contact, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = getItem(position) ?: return
            val user = item.user
            val view = holder.itemView
            user.username.also {
                holder.title.text = it
                // The initial is the first character of the username, so "alice" shows "a".
                holder.initials.text = it[0].toString()
            }
            holder.description.text = user.description
            // While the logo loads, the holder shows an oval drawable generated from the username.
            val options = RequestOptions
                .circleCropTransform()
                .placeholder(Utils.generateOvalDrawable(user.username))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
            Glide.with(view)
                .load(user.logoUrl)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // If the logo fails to load, the initial stays visible over the
                        // placeholder; returning false leaves the rest of the failure handling to
                        // Glide.
                        holder.initials.visibility = View.VISIBLE
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Hides the initial once a logo is shown, and returning false lets Glide
                        // set the image into the view.
                        holder.initials.visibility = View.INVISIBLE
                        return false
                    }
                })
                .apply(options)
                .into(holder.logo)
            // The current user's row shows the "you" label with its compound drawables removed and
            // is disabled; every other row hides the label and is re-enabled, since holders are
            // reused.
            if (item.isMe) {
                holder.addedText.also {
                    it.text = view.context.getString(R.string.you)
                    it.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    it.visibility = View.VISIBLE
                }
                view.isEnabled = false
            } else {
                holder.addedText.visibility = View.GONE
                view.isEnabled = true
            }
            // Tapping the logo opens ImagePreviewActivity with the logo URL under "keyUrl",
            // whatever value logoUrl holds.
            holder.logo.setOnClickListener {
                Intent(view.context, ImagePreviewActivity::class.java)
                    .also {
                        val context = view.context
                        it.putExtra("keyUrl", user.logoUrl)
                        context.startActivity(it)
                    }
            }
            // Row taps go to the subject, then to onSelected and openProfile.
            view.setOnClickListener {
                clickSubject.onNext(user)
            }
        }
    }

    private inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val logo = view.findViewById<AppCompatImageView>(R.id.logo)
        val initials = view.findViewById<MaterialTextView>(R.id.initials)
        val title = view.findViewById<MaterialTextView>(mlib.R.id.title)
        val description = view.findViewById<MaterialTextView>(net.talrolor.calldoctors.R.id.description)
        val addedText = view.findViewById<MaterialTextView>(R.id.addedText)
    }

    private inner class Diff : DiffUtil.ItemCallback<ContactPresenter>() {
        override fun areItemsTheSame(
            oldItem: ContactPresenter,
            newItem: ContactPresenter
        ): Boolean {
            // Old and new lists hold the same mutated presenter objects, so these fields always
            // match for the same entry, and the rebind is forced by areContentsTheSame instead.
            val id = oldItem.user.id == newItem.user.id
            val firstName = oldItem.user.firstName == newItem.user.firstName
            val lastName = oldItem.user.lastName == newItem.user.lastName
            val logo = oldItem.user.logoUrl == newItem.user.logoUrl
            return id && firstName && lastName && logo
        }

        // Always rebind, since users are mutated in place when details arrive
        override fun areContentsTheSame(
            oldItem: ContactPresenter,
            newItem: ContactPresenter
        ): Boolean {
            return false
        }
    }

}
