/*
 * Binds contact rows for a RecyclerView, each showing a name and a circular logo loaded through
 * Glide with a generated oval placeholder. An initial overlay becomes visible only when the logo
 * load fails, and rows also carry a favorite marker or a lead letter plus an optional description.
 * Rows with an empty name take a short path that skips everything reading the first character.
 * Tapping a row pushes its Contact into the PublishSubject given to the constructor, which is how
 * selection leaves the adapter.
 */
package fragments.tabs.contacts

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import entities.data.common.Contact
import entities.vm.ContactPresenter

import io.reactivex.subjects.PublishSubject

import net.talrolor.xmap.R

import utils.Utils

/**
 * The subject receives the Contact of each tapped row.
 */
class Adapter(

    private val selectContactSubject: PublishSubject<Contact>

): ListAdapter<ContactPresenter, ViewHolder>(Diff()) {

    //region ListAdapter
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only for layout params.
        val view = inflater.inflate(R.layout.tab_row_contact, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // If getItem yields null, the holder keeps whatever an earlier bind left in it.
        val item = getItem(position) ?: return
        val contact = item.contact.also {
            println("ContactsJob onBindViewHolder ${it.contactName} ${it.id}")
        }

        val name = contact.contactName
        if (name.isEmpty()) {
            // Rows with empty names skip the logo, initials and lead letter below because those
            // read name[0].
            Glide.with(viewHolder.itemView).clear(viewHolder.logo)
            viewHolder.primary.text = name
            viewHolder.initials.text = name
            viewHolder.leadLetter.visibility = View.GONE
            viewHolder.favorite.visibility = if (contact.favorite) View.VISIBLE else View.GONE
            viewHolder.secondary.visibility = View.GONE
            viewHolder.itemView.setOnClickListener {
                selectContactSubject.onNext(contact)
            }
            return
        }

        // DiskCacheStrategy.ALL caches both the source image and the circle-cropped result.
        val options = RequestOptions.circleCropTransform()
            .placeholder(Utils.generateOvalDrawable(name))
            .diskCacheStrategy(DiskCacheStrategy.ALL)

        // Both callbacks return false so that Glide still puts the image, placeholder or error
        // into the target itself; they only toggle the initials overlay.
        val requestListener = object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                viewHolder.initials.visibility = View.VISIBLE
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                viewHolder.initials.visibility = View.INVISIBLE
                return false
            }
        }

        // A contact without a user gives a null model, which Glide reports as a failed load, so
        // the initials show.
        Glide.with(viewHolder.itemView)
            .load(contact.user?.logoUrl)
            .listener(requestListener)
            .apply(options)
            .into(viewHolder.logo)

        viewHolder.primary.text = name
        // For example, the name "Anna" gives the initials "A".
        viewHolder.initials.text = name[0].toString()

        // Favorite wins: a favorite row never shows the lead letter, even when isLead is true.
        if (contact.favorite) {
            viewHolder.favorite.visibility = View.VISIBLE
            viewHolder.leadLetter.visibility = View.GONE
        }
        else {
            viewHolder.favorite.visibility = View.GONE

            if (item.isLead) {
                viewHolder.leadLetter.visibility = View.VISIBLE
                viewHolder.leadLetter.text = name[0].toString()
            }
            else
                viewHolder.leadLetter.visibility = View.GONE
        }

        // The check is true both when there is no user and when the description is null or empty,
        // so the !! below only runs with a non-null user.
        if (contact.user?.description.isNullOrEmpty()) {
            viewHolder.secondary.visibility = View.GONE
        }
        else {
            viewHolder.secondary.visibility = View.VISIBLE
            viewHolder.secondary.text = contact.user!!.description
        }

        // Set on every bind, replacing the listener for the holder's previous contact.
        viewHolder.itemView.setOnClickListener {
            selectContactSubject.onNext(contact)
        }
    }
    //endregion

}
