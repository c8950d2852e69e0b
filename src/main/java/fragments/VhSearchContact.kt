/*
 * Binds one contact search result row: a circular avatar loaded with Glide, a title, a description
 * and an added or you badge. Tapping the avatar opens ImagePreviewActivity with the logo URL.
 * Tapping the row publishes its wrapper to the click subject supplied by the adapter.
 */
package fragments

import android.content.Intent
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.textview.MaterialTextView

import entities.data.common.User

import io.reactivex.subjects.PublishSubject

import media.activities.ImagePreviewActivity

import net.talrolor.xmap.R

class VhSearchContact(view: View, private val clickSubject: PublishSubject<SearchContactFragment.UserPresenterWrapper>) : SearchContactViewHolderBase(view) {
	private val logo = view.findViewById<AppCompatImageView>(R.id.logo)
	private val title = view.findViewById<MaterialTextView>(mlib.R.id.title)
	private val description = view.findViewById<MaterialTextView>(net.talrolor.calldoctors.R.id.description)
	private val addedText = view.findViewById<MaterialTextView>(
		R.id.addedText
	)

	override fun onBind(data: SearchContactFragment.UserPresenterWrapper) {
		val userPresenter = data.userPresenter
		val user: User? = userPresenter?.user
		// A failed or null logo URL falls back to the default large user logo.
		val requestOptions = RequestOptions.circleCropTransform()
			.error(
				ContextCompat.getDrawable(itemView.context, R.drawable.default_user_logo_large)
			)
			.diskCacheStrategy(DiskCacheStrategy.ALL)

		Glide.with(itemView).load(user?.logoUrl).apply(requestOptions).into(logo)

		logo.setOnClickListener{
			val ctx = itemView.context
			val intent = Intent(ctx, ImagePreviewActivity::class.java)
			intent.putExtra("keyUrl", user?.logoUrl)
			ctx.startActivity(intent)
		}

		val value = userPresenter?.suggestion?.value
		// Text is cleared first because holders are reused, so a row without a value never keeps a
		// previous row's text.
		title.text = null
		value?.let {
			title.text = it
		}

		description.text = null
		user?.let {
			it.description?.let {
				description.text = it
			}
		}

		// The description is hidden only for a known user with no description; with no user it
		// stays visible but empty.
		if(user != null && (user.description == null || user.description!!.isEmpty())) {
			description.visibility = View.GONE
		} else {
			description.visibility = View.VISIBLE
		}

		if (userPresenter?.isAdded == true) {
			addedText.text = itemView.context.getString(R.string.added)
			addedText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.message_icon_status_sent, 0, 0, 0)
			addedText.visibility = View.VISIBLE

			itemView.isEnabled = false
		} else {
			addedText.visibility = View.GONE
			itemView.isEnabled = true
		}

		// This runs after the added branch, so for the user themselves the badge reads you without
		// an icon, while the row's enabled state still follows isAdded.
		if (userPresenter?.isMe == true) {
			addedText.text = itemView.context.getString(R.string.you)
			addedText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
			addedText.visibility = View.VISIBLE
		}

		itemView.setOnClickListener {
			clickSubject.onNext(data)
		}
	}
}
