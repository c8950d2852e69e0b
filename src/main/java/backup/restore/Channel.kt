/*
 * Describes one backed-up channel; the restore keys group chats by its id.
 */
package backup.restore

data class Channel(
  val id: String,
  val title: String,
  val isWithUser: Boolean,
  val lastMessageDate: Long,
)
