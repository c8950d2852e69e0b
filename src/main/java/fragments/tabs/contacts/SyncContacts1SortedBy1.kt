/*
 * Orders Pair elements by their Boolean second value, false before true, so a pair ending in true
 * sorts after one ending in false; any non-Pair element throws ClassCastException.
 */
package fragments.tabs.contacts

import kotlin.Pair
import kotlin.comparisons.compareValues

class SyncContacts1SortedBy1<T> : Comparator<T> {
	override fun compare(a: T, b: T): Int = compareValues((a as Pair<*, *>).second as Boolean, (b as Pair<*, *>).second as Boolean)
}
