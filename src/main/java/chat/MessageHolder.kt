/*
 * One chat row: a message or, lacking one, a divider label, plus diff.
 */
package chat

import entities.data.message.Message

data class MessageHolder (val message: Message?, val divider: String?, val diff: Long)
