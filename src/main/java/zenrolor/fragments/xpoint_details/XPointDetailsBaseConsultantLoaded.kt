/*
 * Stores the loaded consultant user on base and, when it has a logo URL, loads its icon with the
 * flag true, where the owner loader passes false.
 */
package zenrolor.fragments.xpoint_details

import entities.data.common.User

internal class XPointDetailsBaseConsultantLoaded(private val parent: XPointDetailsBaseConsultantName) : Function1<User, Unit> {
    override fun invoke(it: User) {
        parent.base.consultant = it
        if (it.logoUrl != null) {
            parent.base.loadUserIcon(it.username, it.logoUrl!!, true)
        }
    }
}
