/*
 * Compares elements that must be Pair of String and IQStatus by status timestamp, in ascending
 * order.
 */
package services

import entities.data.message.IQStatus

import kotlin.Pair

class StatusTimestampComparator<T>: Comparator<T>
{
    override fun compare(o1: T, o2: T): Int = compareValues((o1 as Pair<String, IQStatus>).second.timestamp, (o2 as Pair<String, IQStatus>).second.timestamp)
}
