/*
 * Pairs an event name with the Message payload it carries.
 */
package entities.data.message

data class IQMessage(
        val event: String,
        val payload: Message
)
