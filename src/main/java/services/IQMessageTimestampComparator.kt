/*
 * Compares elements that must be Pair of String and IQMessage by payload timestamp, in ascending
 * order.
 */
package services

import entities.data.message.IQMessage

import kotlin.Pair

class IQMessageTimestampComparator<T>: Comparator<T>
{
    override fun compare(o1: T, o2: T): Int = compareValues((o1 as Pair<String, IQMessage>).second.payload.timestamp, (o2 as Pair<String, IQMessage>).second.payload.timestamp)
}
