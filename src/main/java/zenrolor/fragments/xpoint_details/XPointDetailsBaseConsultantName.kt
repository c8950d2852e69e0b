/*
 * Shows the consultant's name and initial, starts loading the user, and makes the row clickable
 * unless it is the signed-in user.
 */
package zenrolor.fragments.xpoint_details

import android.content.Context

import java.util.Locale

import utils.Preference

internal class XPointDetailsBaseConsultantName(val base: XPointDetailsBase, private val ctx: Context) : Function1<String, Unit> {
    override fun invoke(userName: String) {
        base.consultantPrimary.text = userName
        // userName must be non-empty, or index 0 throws.
        base.consultantInitials.text = userName[0].toString()
        base.loadUserByName(userName, XPointDetailsBaseConsultantLoaded(this))
		val username = Preference.getUsername(ctx)
        // Names match case-insensitively under Locale.ROOT; with no stored username, the row stays
        // clickable.
        if (username != null && userName.lowercase(Locale.ROOT) == username.lowercase(Locale.ROOT))
            base.consultantContainer.apply { setOnClickListener(null) }
        else
            base.consultantContainer.apply {
                setOnClickListener(base)
            }
    }
}
