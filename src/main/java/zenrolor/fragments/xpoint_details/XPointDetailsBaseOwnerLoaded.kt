/*
 * Stores the loaded owner user on base and, when it has a logo URL, loads its icon with the flag
 * false.
 */
package zenrolor.fragments.xpoint_details

import entities.data.common.User

internal class XPointDetailsBaseOwnerLoaded(private val parent: XPointDetailsBaseOwnerName) : Function1<User, Unit> {
    override fun invoke(it: User) {
        parent.base.owner = it
        if (it.logoUrl != null) {
            parent.base.loadUserIcon(it.username, it.logoUrl!!, false)
        }
    }
}
