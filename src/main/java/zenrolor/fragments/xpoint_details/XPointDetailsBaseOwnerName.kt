/*
 * Shows the owner's name, initial and role line, starts loading the user, and makes the row
 * clickable unless the owner is the signed-in user.
 */
package zenrolor.fragments.xpoint_details

import android.content.Context

import java.util.Locale

import net.talrolor.xmap.R

import utils.Preference

internal class XPointDetailsBaseOwnerName(val base: XPointDetailsBase, private val ctx: Context) : Function1<String, Unit> {
    override fun invoke(userName: String) {
        base.ownerPrimary.text = userName
        // userName must be non-empty, or index 0 throws.
        base.ownerInitials.text = userName[0].toString()
        // The role line fills R.string.owner with the localized point type name.
        base.ownerSecondary.text = base.getString(R.string.owner, base.getString(base.xPointTypeName))
        base.loadUserByName(userName, XPointDetailsBaseOwnerLoaded(this))
		val username = Preference.getUsername(ctx)
        // Names match case-insensitively under Locale.ROOT; with no stored username, the row stays
        // clickable.
        if (username != null && userName.lowercase(Locale.ROOT) == username.lowercase(Locale.ROOT))
            base.ownerContainer.apply { setOnClickListener(null) }
        else
            base.ownerContainer.apply {
                setOnClickListener(base)
            }
    }
}
