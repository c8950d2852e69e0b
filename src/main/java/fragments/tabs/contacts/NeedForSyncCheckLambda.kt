/*
 * Compares the contacts hash saved in preferences with the hash on the given user, and starts a
 * contact sync on the fragment when the two differ.
 */
package fragments.tabs.contacts

import entities.data.common.User

import kotlin.Unit
import kotlin.jvm.functions.Function1

import utils.Preference

internal class NeedForSyncCheckLambda(val f: TabContactsFragment) :
	Function1<User, Unit?> {

	override fun invoke(me: User) {
		// Nothing runs, not even the log line, while the fragment has no context.
		f.context?.also {
			val before = Preference.getContactsHash(it)
			if (before != me.contactsHash) f.syncContacts()
			println("ContactsJob on fragment load contactsHash=$before remote=${me.contactsHash}")
		}
	}

}
