/*
 * Synchronously deletes local messages whose charge action is request or startCharge. An exception
 * stops the remaining deletions and is printed.
 */
package chat.fragments

import contracts.database.MessageDao

class DeleteRequestMessagesRunnable(private val dao: MessageDao): Runnable {
	override fun run() {
		try {
			dao.findByChargeAction("request").forEach {
				dao.deleteIdSync(it.id)
			}
			dao.findByChargeAction("startCharge").forEach {
				dao.deleteIdSync(it.id)
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}
}
