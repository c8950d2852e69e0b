/*
 * Fills an author row with a display name and a circular avatar. getUsername chooses the name,
 * setUserData writes it to nameTv and passes it to setAvatar, which uses it for the placeholder
 * and the initial letter. The letter stays visible until the author's avatar loads, and it is
 * hidden only on success.
 */
package zenrolor.helpers

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import net.talrolor.xmap.R

import utils.Utils

object RateUtils {

    fun setUserData(context: Context, viewData: ViewData) {
        val username = getUsername(context, viewData)
        viewData.nameTv.text = username
        setAvatar(viewData, username)
    }

    /**
     * A null author yields "Deleted". Otherwise first and last name are joined through the
     * combine_two_words resource when both are non-empty, then whichever single one is non-empty
     * is used, and username is the fallback; firstname "Ann" with an empty lastname gives "Ann".
     */
    fun getUsername(context: Context, viewData: ViewData): String {
        val author = viewData.author ?: return "Deleted"
        val username = when{
            !author.firstname.isNullOrEmpty() && !author.lastname.isNullOrEmpty() ->
                context.getString(R.string.combine_two_words, author.firstname, author.lastname)
            !author.firstname.isNullOrEmpty() -> author.firstname!!
            !author.lastname.isNullOrEmpty() -> author.lastname!!
            else -> author.username
        }
        return username
    }

    fun setAvatar(viewData: ViewData, name: String) {
        viewData.avatarImage.visibility = View.VISIBLE
        viewData.avatarChar.visibility = View.VISIBLE
        // The initial letter covers the placeholder while the avatar is loading.
        viewData.avatarChar.text = name[0].toString()

        val listener = object : RequestListener<Drawable?>{
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable?>?,
                isFirstResource: Boolean
            ): Boolean {
                // On failure the letter stays over the generated oval placeholder.
                viewData.avatarChar.visibility = View.VISIBLE
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable?>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // On success the letter is cleared and hidden, so only the loaded photo shows.
                viewData.avatarChar.text = ""
                viewData.avatarChar.visibility = View.INVISIBLE
                return false
            }

        }

        // Avatars are cropped to a circle, use an oval placeholder built from the name, and keep
        // both the source and the transformed result in the disk cache.
        val options = RequestOptions.circleCropTransform()
            .placeholder(Utils.generateOvalDrawable(name))
            .diskCacheStrategy(DiskCacheStrategy.ALL)

        Glide.with(viewData.avatarImage)
            .load(viewData.author?.avatarurl)
            .apply(options)
            .listener(listener)
            .into(viewData.avatarImage)
    }
}
