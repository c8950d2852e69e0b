package backup.restore

import entities.data.message.Message

/**
 * Define backup payload.
 */
data class BackupPayload(
        val channels: List<Channel>,
        val messages: List<Message>
)
